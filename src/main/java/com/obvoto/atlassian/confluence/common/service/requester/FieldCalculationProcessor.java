/*
 * Computes derived values for issue-list fields whose id names a calculation: spans between dates,
 * time to resolution, SLA cycle times, a percentage of two numeric fields, or an arithmetic
 * result. getRelatedFieldIds lists the source field ids each calculated field reads. calculate
 * reads those values from the issue through IssueFieldsValueHelper and returns the result, or null
 * when an input is absent or the id matches no case. getDateTimeInSeconds turns date values into
 * epoch seconds based on the field schema. getSlaCycleTimes reads SLA cycles from the raw map and
 * converts them from milliseconds to seconds.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.model.Issue;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.FieldSchema;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomCalculationOperation;
import com.obvoto.atlassian.confluence.common.model.v2.Field;
import com.obvoto.atlassian.confluence.common.model.v2.calculations.FieldCalculation;
import com.obvoto.atlassian.confluence.common.service.issues.IssuesDatesHelper;
import com.obvoto.atlassian.confluence.common.utils.IssueFieldsValueHelper;
import com.obvoto.atlassian.confluence.common.utils.NumberUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FieldCalculationProcessor {

	/**
	 * Ids come back in the same order that calculate reads its inputs. An unknown field id gives
	 * an empty list, and a null date field, SLA or operand is skipped rather than added as null.
	 */
	public List<String> getRelatedFieldIds(Field field) {
		FieldCalculation fieldCalculation = field.getFieldCalculation();
		List<String> relatedFieldIds = new LinkedList<>();

		switch (field.getId()) {
			case "custom-charts-time-since":
			case "custom-charts-time-until":
				Optional.ofNullable(fieldCalculation.getDateField()).map(ChartByField::getId).ifPresent(relatedFieldIds::add);
				break;
			case "custom-charts-time-between":
				Optional.ofNullable(fieldCalculation.getDateField1()).map(ChartByField::getId).ifPresent(relatedFieldIds::add);
				Optional.ofNullable(fieldCalculation.getDateField2()).map(ChartByField::getId).ifPresent(relatedFieldIds::add);
				break;
			case "custom-charts-time-to-resolution": {
				// These ids are fixed and ignore the calculation config, matching the two fields
				// that calculate builds with getDateTimeField.
				relatedFieldIds.add("created");
				relatedFieldIds.add("resolutiondate");
				break;
			}
			case "custom-charts-sla-time-elapsed":
			case "custom-charts-sla-time-remaining":
				Optional.ofNullable(fieldCalculation.getSelectedSla()).map(ChartByField::getId).ifPresent(relatedFieldIds::add);
				break;
			case "custom-charts-custom-progress":
			case "custom-charts-custom-calculation":
				Optional.ofNullable(fieldCalculation.getField1()).map(ChartByField::getId).ifPresent(relatedFieldIds::add);
				Optional.ofNullable(fieldCalculation.getField2()).map(ChartByField::getId).ifPresent(relatedFieldIds::add);
				break;
			default:
				break;
		}
		return relatedFieldIds;
	}


	/**
	 * Date spans subtract epoch-second values from getDateFieldValue and are clamped at zero. For
	 * example, time-since with now 1000 and a date of 1200 gives max(0, -200) = 0. Any case that
	 * breaks out of the switch, and any unknown id, ends at the final return null.
	 */
	public Object calculate(Field field, Issue issue) {
		FieldCalculation fieldCalculation = field.getFieldCalculation();

		switch (field.getId()) {
			case "custom-charts-time-since": {
				Long dateFieldValue = getDateFieldValue(issue, fieldCalculation.getDateField());
				// A date later than now yields 0 rather than a negative span.
				return  dateFieldValue == null ? null : Math.max(0L, fieldCalculation.getNow() - dateFieldValue);
			}
			case "custom-charts-time-until": {
				Long dateFieldValue = getDateFieldValue(issue, fieldCalculation.getDateField());
				return  dateFieldValue == null ? null : Math.max(0L, dateFieldValue - fieldCalculation.getNow());
			}
			case "custom-charts-time-between": {
				Long dateFromFieldValue = getDateFieldValue(issue, fieldCalculation.getDateField1());
				Long dateToFieldValue = getDateFieldValue(issue, fieldCalculation.getDateField2());

				if (dateFromFieldValue == null || dateToFieldValue == null) {
					// Breaking here rather than returning lets the shared return null at the end
					// handle a missing endpoint.
					break;
				}
				return Math.max(0L, dateToFieldValue - dateFromFieldValue);
			}
			case "custom-charts-time-to-resolution": {
				// Builds synthetic fields with a datetime schema so getDateTimeInSeconds parses
				// these values through the zone-aware parseDateTime branch.
				ChartByField createdField = getDateTimeField("created");
				ChartByField resolutionField = getDateTimeField("resolutiondate");

				Long dateFromFieldValue = getDateFieldValue(issue, createdField);
				Long dateToFieldValue = getDateFieldValue(issue, resolutionField);

				// unresolved issues are measured up to now when requested
				if (dateToFieldValue == null && Boolean.TRUE.equals(fieldCalculation.getIncludeUnresolved())) {
					dateToFieldValue = fieldCalculation.getNow();
				}

				if (dateFromFieldValue == null || dateToFieldValue == null) {
					break;
				}
				return Math.max(0L, dateToFieldValue - dateFromFieldValue);
			}
			case "custom-charts-sla-time-elapsed": {
				// The raw SLA value is treated as a map and reduced to a list of elapsed times in
				// seconds, one per cycle.
				Map<String, Object> slaFromJira = (Map<String, Object>) IssueFieldsValueHelper.getFieldValue(issue, fieldCalculation.getSelectedSla().getId(),"");
				return getSlaCycleTimes(slaFromJira, field, "elapsedTime");
			}
			case "custom-charts-sla-time-remaining": {
				Map<String, Object> slaFromJira = (Map<String, Object>) IssueFieldsValueHelper.getFieldValue(issue, fieldCalculation.getSelectedSla().getId(), "");
				return getSlaCycleTimes(slaFromJira, field, "remainingTime");
			}

			case "custom-charts-custom-progress": {
				Number numberField1Value = getNumberFieldValue(issue, fieldCalculation.getField1());
				Number numberField2Value = getNumberFieldValue(issue, fieldCalculation.getField2());
				if (numberField1Value == null || numberField2Value == null) break;
				// Example: field1 3 and field2 12 give 100 * (3 / 12) = 25.0. A zero divisor
				// returns 0.0 instead of infinity or NaN.
				return numberField2Value.doubleValue() == 0.0 ? 0.0 : 100.0 * (numberField1Value.doubleValue() / numberField2Value.doubleValue());
			}
			case "custom-charts-custom-calculation": {
				Number numberField1Value = getNumberFieldValue(issue, fieldCalculation.getField1());
				Number numberField2Value = getNumberFieldValue(issue, fieldCalculation.getField2());
				CustomCalculationOperation operation = fieldCalculation.getOperation();
				if (numberField1Value == null || numberField2Value == null || operation == null) break;
				// An operation other than these four leaves the switch and reaches break, so the
				// result is null.
				switch (operation) {
					case ADD:
						return NumberUtils.add(numberField1Value, numberField2Value);
					case SUB:
						return NumberUtils.subtract(numberField1Value, numberField2Value);
					case MUL:
						return NumberUtils.multiply(numberField1Value, numberField2Value);
					case DIV:
						return NumberUtils.nonZeroDivide(numberField1Value, numberField2Value);
				}
				break;
			}
		}
		return null;
	}

	/**
	 * Collects the completed cycles first, then the ongoing one. With lastCycleOnly it keeps only
	 * the cycle that is greatest under cmp. Each kept cycle's cycleName entry gives a "millis"
	 * value, read through toString and parseLong. A null SLA map, or no cycles, gives an empty
	 * list.
	 */
	private List<Long> getSlaCycleTimes(Map<String, Object> slaFromJira, Field field, String cycleName) {
		if (slaFromJira != null) {
			List<Map<String, Object>> completedCycles = (List<Map<String, Object>>) slaFromJira.get("completedCycles");
			Map<String, Object> ongoingCycle = (Map<String, Object>) slaFromJira.get("ongoingCycle");
			Stream<Map<String, Object>> cyclesStream = Stream.empty();
			if (completedCycles != null) cyclesStream = completedCycles.stream();
			if (ongoingCycle != null) cyclesStream = Stream.concat(cyclesStream, Stream.of(ongoingCycle));
			if (field.getFieldCalculation().isLastCycleOnly()) {
				// An empty stream gives an empty Optional, which becomes an empty stream and then
				// an empty list.
				Optional<Map<String, Object>> max = cyclesStream.max(cmp);
				cyclesStream = max.map(Stream::of).orElseGet(Stream::empty);
			}

			// Example: a millis value of "90500" parses to 90500 and becomes 90 seconds after
			// conversion.
			List<Long> timesList = cyclesStream
				.map(cycle -> ((Map<String, Object>) cycle.get(cycleName)).get("millis").toString())
				.map(Long::parseLong)
				.collect(Collectors.toList());
			return convertTimeMillisToSeconds(timesList);
		}
		return Collections.emptyList();
	}

	// orders SLA cycles by start time; cycles without a start time sort first
	Comparator<Map<String, Object>> cmp = (obj1, obj2) -> {
		Long epochMillis1 = (Long) ((Map<String, Object>) obj1.get("startTime")).get("epochMillis");
		Long epochMillis2 = (Long) ((Map<String, Object>) obj2.get("startTime")).get("epochMillis");

		// When only one start time is present, that cycle compares greater, so max prefers a cycle
		// that has a start time. Two missing start times compare equal.
		if (epochMillis1 != null && epochMillis2 != null) {
			return Long.compare(epochMillis1, epochMillis2);
		} else if (epochMillis1 != null) {
			return 1;
		} else if (epochMillis2 != null) {
			return -1;
		}

		return 0;
	};

	/**
	 * Integer division truncates, so 1999 ms becomes 1 second.
	 */
	private List<Long> convertTimeMillisToSeconds(List<Long> millis) {
		return millis.stream()
			.map(value -> value / 1000)
			.collect(Collectors.toList());
	}

	/**
	 * Returns null when no field is configured. It also returns null when the value's shape and
	 * schema match no branch in getDateTimeInSeconds.
	 */
	private Long getDateFieldValue(Issue issue, ChartByField dateField) {
		if (dateField == null) return null;

		return getDateTimeInSeconds(dateField, IssueFieldsValueHelper.getFieldValue(issue, dateField.getId(), dateField.getId()));
	}

	/**
	 * Only the id and a datetime schema are set. That is all getDateFieldValue and
	 * getDateTimeInSeconds read.
	 */
	private ChartByField getDateTimeField(String fieldId) {
		ChartByField dateField = new ChartByField();
		dateField.setId(fieldId);
		FieldSchema resolutionFieldSchema = new FieldSchema();
		resolutionFieldSchema.setType("datetime");
		dateField.setSchema(resolutionFieldSchema);
		return dateField;
	}

	/**
	 * Returns null when no field is configured. Otherwise NumberUtils.getNumber does the
	 * conversion.
	 */
	private Number getNumberFieldValue(Issue issue, ChartByField field) {
		if (field == null) return null;

		return NumberUtils.getNumber(IssueFieldsValueHelper.getFieldValue(issue, field.getId(), field.getId()));
	}

	/**
	 * Picks a parser by value type, then by schema, checking the datetime type before the
	 * calculated date-time custom type. A date-only String becomes start of day and a Map's
	 * "value" entry is parsed, both in the JVM's default zone, so those results depend on that
	 * zone. The schema must be non-null whenever the value is a String or a Map. Any other value
	 * or schema gives null.
	 */
	private Long getDateTimeInSeconds(ChartByField dateField, Object dateFieldValue) {
		FieldSchema schema = dateField.getSchema();
		if (dateFieldValue instanceof String) {
			if ("datetime".equals(schema.getType())) {
				ZonedDateTime zonedDateTime = IssuesDatesHelper.parseDateTime(((String) dateFieldValue));
				return zonedDateTime.toEpochSecond();
			} else if ("com.fca.jira.plugins.workflowToolbox.workflow-toolbox:calculated-date-time-field".equals(schema.getCustom())) {
				// Replaces the space between date and time with "T" so the text matches the ISO
				// local date-time form that LocalDateTime.parse expects.
				LocalDateTime localDateTime = LocalDateTime.parse(((String) dateFieldValue).replace(" ", "T"));
				return ZonedDateTime.of(localDateTime, ZoneId.systemDefault()).toEpochSecond();
			} else if ("date".equals(schema.getType())) {
				LocalDate localDate = IssuesDatesHelper.parseDate((String) dateFieldValue);
				return localDate.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
			}
		} else if (dateFieldValue instanceof Map) {
			if ("com.fca.jira.plugins.workflowToolbox.workflow-toolbox:calculated-date-time-field".equals(schema.getCustom())) {
				LocalDateTime localDateTime =IssuesDatesHelper.parseCalculatedDate((String) ((Map<?, ?>) dateFieldValue).get("value"));
				return ZonedDateTime.of(localDateTime, ZoneId.systemDefault()).toEpochSecond();
			}
		}
		return null;
	}
}
