/*
 * Base type for paged responses; each instance holds a self link, Metadata and one page of
 * results, and static helpers fetch every page. getAllResults calls the supplied function with an
 * offset and a page size. If the returned page is full, it recurses with the offset advanced by
 * the page limit and puts the current page ahead of the later ones. Each next request starts only
 * after the previous response arrives, so pages are fetched one after another.
 */
package com.obvoto.atlassian.confluence.common.client.tempo.model.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.obvoto.atlassian.confluence.common.exception.TempoClientException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class PaginatedResponse<T> {

    /**
     * Paging starts at offset 0 with pages of 100 when the caller gives no values.
     */
    public static final int DEFAULT_START_AT = 0;
    public static final int DEFAULT_MAX_RESULTS = 100;

    private String self;

    private Metadata metadata;

    private List<T> results;

    @XmlElement
    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    @XmlElement
    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }

    @XmlElement
    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    /**
     * Delegates with the default offset and page size.
     */
    public static <ResultT, ResponseT extends PaginatedResponse<ResultT>> CompletableFuture<List<ResultT>> getAllResults(BiFunction<Integer, Integer, CompletableFuture<ResponseT>> call) {
        return getAllResults(call, DEFAULT_START_AT, DEFAULT_MAX_RESULTS);
    }

    public static <ResultT, ResponseT extends PaginatedResponse<ResultT>> CompletableFuture<List<ResultT>> getAllResults(BiFunction<Integer, Integer, CompletableFuture<ResponseT>> call, int startAt, int maxResults) {
        return call.apply(startAt, maxResults)
                .thenCompose(responseT -> {
                    // A null response completes the returned future exceptionally with
                    // TempoClientException, wrapped in a CompletionException.
                    if (responseT == null)
                        throw new TempoClientException("Tempo client returned null value.");
                    // Metadata must be present, because both the stop test and the next offset
                    // read it; the next offset uses the limit the server reports, not the
                    // requested maxResults.
                    Metadata metadata = responseT.getMetadata();
                    // a page shorter than the limit is the last one
                    if (metadata.getCount() < metadata.getLimit())
                        return CompletableFuture.completedFuture(responseT.getResults());
                    // A full page may be followed by more. With startAt 0, limit 100 and count
                    // 100, this page is kept and offset 100 is requested; if that page has count
                    // 40, it is returned directly and the combined list holds 140 results. A total
                    // that is an exact multiple of the limit costs one extra request, whose short
                    // page ends the recursion.
                    List<CompletableFuture<List<ResultT>>> results = new ArrayList<>();
                    results.add(CompletableFuture.completedFuture(responseT.getResults()));
                    results.add(PaginatedResponse.getAllResults(call, startAt + metadata.getLimit(), metadata.getLimit()));

                    // allOf waits for both futures, so join cannot block afterwards, and the list
                    // order keeps earlier pages before later ones.
                    return CompletableFuture.allOf(
                            results.toArray(new CompletableFuture[0])
                    ).thenApply(future ->
                            results.stream()
                                    .map(CompletableFuture::join)
                                    .flatMap(Collection::stream)
                                    .collect(Collectors.toList())
                    );
                });
    }
}
