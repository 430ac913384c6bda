/*
 * Immutable holder of a bearer token plus its issued-at and expiry times, both in seconds since
 * the epoch; the expiry checks scale expiresAt by 1000 to compare it with
 * System.currentTimeMillis().
 */
package jp.co.evbelio.sdk.ateamid;

/**
 * AccessToken
 *
 */
public final class AccessToken {
    /** access_token */
    public final String token;

    /** iat */
    public final long createdAt;

    /** exp */
    public final long expiresAt;

    public AccessToken(final String token, long createdAt, long expiresAt) {
        this.token = token;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
    }

    public boolean isExpired() {
        if (this.token == null || this.token.length() == 0) {
            return false;
        }
        // expiresAt is in seconds, so exp = 100 counts as expired once the clock passes 100000 ms;
        // a null or empty token reports not expired here and also not available below.
        return expiresAt*1000 < System.currentTimeMillis();
    }

    public boolean isAvailable() {
        if (this.token == null || this.token.length() == 0) {
            return false;
        }
        return expiresAt*1000 >= System.currentTimeMillis();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the high and low 32 bits of each long together, covering the same three fields
        // that equals compares.
        result = prime * result + (int) (createdAt ^ (createdAt >>> 32));
        result = prime * result + (int) (expiresAt ^ (expiresAt >>> 32));
        result = prime * result + ((token == null) ? 0 : token.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        AccessToken other = (AccessToken) obj;
        if (createdAt != other.createdAt) return false;
        if (expiresAt != other.expiresAt) return false;
        if (token == null) {
            if (other.token != null) return false;
        } else if (!token.equals(other.token)) return false;
        return true;
    }

}
