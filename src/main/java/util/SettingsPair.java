package util;

import java.util.Objects;

/**
 * Container to ease passing around a tuple of two objects.
 *
 * @param <F> the type of the first object
 * @param <S> the type of the second object
 */
public final class SettingsPair<F, S> {
    /** First object in this class. */
    public final F first;
    /** Second object in this class. */
    public final S second;

    /**
     * Constructor for a Pair.
     *
     * @param first the first object in the Pair
     * @param second the second object in the pair
     */
    public SettingsPair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Checks the two objects for equality by delegating to their respective
     * {@link Object#equals(Object)} methods.
     *
     * @param o the {@link SettingsPair} to which this one is to be checked for equality
     * @return true if the underlying objects of the Pair are both considered
     *         equal
     */
    @Override
    public final boolean equals(Object o) {
        // instanceof also rejects null. Type arguments are not checked; only first and second are
        // compared.
        if (!(o instanceof SettingsPair)) {
            return false;
        }
        SettingsPair<?, ?> other = (SettingsPair<?, ?>) o;
        return Objects.equals(other.first, first) && Objects.equals(other.second, second);
    }

    /**
     * Compute a hash code using the hash codes of the underlying objects
     *
     * @return a hashcode of the Pair
     */
    @Override
    public final int hashCode() {
        // XOR of the two hashes, with a null part counting as 0. Equal pairs give equal hashes,
        // but a pair and its swap, such as (a,b) and (b,a), also collide.
        return ((first == null) ? 0 : first.hashCode()) ^ ((second == null) ? 0 : second.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Pair{");
        // Example output: Pair{a b}. A null part prints as "null".
        sb.append(first).append(" ").append(second).append("}");
        return sb.toString();
    }
}
