/*
 * Immutable name/value pair usable wherever Apache HttpClient's NameValuePair interface is
 * expected; the name is required and the value may be null.
 */
package de.evlabex.accept.sdk;

import org.apache.http.util.LangUtils;

public class NameValuePair implements org.apache.http.NameValuePair, Cloneable {

	
	private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        super();
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the value.
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Get a string representation of this pair.
     *
     * @return A string representation.
     */
    public String toString() {
        // A null value prints the name alone. Otherwise the result is "name=value" with the buffer
        // sized exactly, e.g. ("page", "2") needs 4+1+1 = 6 chars and gives "page=2".
        if(value == null) return name;
        final int len = this.name.length() + 1 + this.value.length();
        final StringBuilder buffer = new StringBuilder(len);
        buffer.append(this.name);
        buffer.append("=");
        buffer.append(this.value);
        return buffer.toString();
    }

    public boolean equals(final Object object) {
        if (this == object) return true;
        // Matches any NameValuePair implementation whose name is equal and whose value is equal or
        // null on both sides; both branches run the same comparison.
        if (object instanceof NameValuePair) {
            NameValuePair that = (NameValuePair) object;
            return this.name.equals(that.getName())
                    && LangUtils.equals(this.value, that.getValue());
        } else if(object instanceof org.apache.http.NameValuePair) {
        	org.apache.http.NameValuePair that = (org.apache.http.NameValuePair) object;
            return this.name.equals(that.getName())
                    && LangUtils.equals(this.value, that.getValue());
        }
        else{
            return false;
        }
    }

    public int hashCode() {
        // Combines the name, then the value, through LangUtils, so a null value still hashes and
        // equal pairs hash alike.
        int hash = LangUtils.HASH_SEED;
        hash = LangUtils.hashCode(hash, this.name);
        hash = LangUtils.hashCode(hash, this.value);
        return hash;
    }
    
    @Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the two String references, which cannot change.
		return super.clone();
	}
}
