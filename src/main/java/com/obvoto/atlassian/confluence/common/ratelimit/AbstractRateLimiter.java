package com.obvoto.atlassian.confluence.common.ratelimit;

import com.obvoto.atlassian.confluence.common.exception.RateLimitExceededException;

public abstract class AbstractRateLimiter {

	protected boolean enabled;
	protected int refillRate; // Number of tokens to refill per interval
	protected int refillTime; // Rate Limiter period
	protected int capacity;
	
    public void checkRequest(String key) {
    	tryRequest(key, true, false);
    }
    
    public void consumeRequest(String key) {
    	tryRequest(key, false, true);
    }

    public void tryRequest(String key) {
    	tryRequest(key, true, true);
    }
    
    /**
     * check throws when no token is left; consume takes one. checkRequest never creates or stores
     * a bucket for an unknown key.
     */
    private void tryRequest(String key, boolean check, boolean consume) {
    	precheck();
    	
		if(!enabled) {
			return;
		}
		
		// Prevent race condition
		synchronized (this) {
			prebucket();
			
	        Bucket bucket = null;
	        // Any failure in getBucket is swallowed and the bucket counts as missing, so with
	        // consume a fresh bucket replaces it.
	        try {
				bucket = getBucket(key);
			}
			catch (Throwable e) {
				// Ignore lookup failures and treat the bucket as missing
			}
	        
	        // If no bucket present and we don't consume, done, continue
	        if (bucket == null && !consume) {
	        	return;
	        }
	        
	        // Create bucket if not existing (and consume is true)
	        if(bucket == null) {
	        	bucket = new Bucket(capacity);
	        }
	        
	        refillTokens(bucket);
	
	        int tokens = bucket.getTokens();
	        if(tokens >= 1) {
	        	if (consume) {
		        	 tokens--;
		        	 
		        	 bucket.setTokens(tokens);
		        	 
		             setBucket(key, bucket);
	        	}
	        }
	        else if (check) {
	        	// Stored before throwing so the refill just applied is kept.
	        	setBucket(key, bucket);
	        	
	        	// Integer division: refillTime 1500 ms gives a wait of 1 s, and anything below
	        	// 1000 gives 0.
	        	int wait = refillTime/1000;
	        	
	        	throw new RateLimitExceededException(wait, System.currentTimeMillis() + wait*1000L,
	        			Math.round(capacity), "COST");
	        }
    	}
    }
    
    protected abstract void precheck();
    
    protected abstract void prebucket();
    
    protected abstract Bucket getBucket(String key);
    
    protected abstract void setBucket(String key, Bucket bucket);
 
    private void refillTokens(Bucket bucket) {
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - bucket.getLastRefillTimestamp();
        // Calculate tokens to be refilled with strict refill rate
        int refillAmount = (int) (refillRate * elapsedTime / refillTime);
        
        if (refillAmount > 0) {
            bucket.setTokens(Math.min(bucket.getTokens() + refillAmount, capacity));
            // Moves the timestamp forward only by the time those tokens cost (2 tokens at 10 per
            // 60000 ms is 12000 ms), so the other 3000 ms count toward the next refill.
            bucket.setLastRefillTimestamp(bucket.getLastRefillTimestamp() + (refillTime * refillAmount) / refillRate);
        }
    }
}
