/*
 * Immutable pair of a String key and a Long value, with equality and hashing based on both values.
 */
package unnamed;

public final class PreferenceEntry {
    public final String key;
    public final Long value;

    public PreferenceEntry(String key, Long value) {
        this.key = key;
        this.value = value;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PreferenceEntry) {
                PreferenceEntry preferenceEntry = (PreferenceEntry) obj;
                // Both fields are dereferenced, so equals and hashCode expect a non-null key and
                // value.
                if (this.key.equals(preferenceEntry.key) && this.value.equals(preferenceEntry.value)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // E.g. key "a" (hash 97) and value 1L (hash 1) give 97 * 31 + 1 = 3008.
        return this.value.hashCode() + (this.key.hashCode() * 31);
    }

    public final String toString() {
        return "Preference(key=" + this.key + ", value=" + this.value + ')';
    }
}
