/*
 * Immutable two-value holder whose equality and hash come from both components, null-aware, so it
 * can serve as a map key or set element.
 */
package app.collect;

import java.util.Objects;

public class Pair2<F, S>
{
	public final F first;
	public final S second;

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Pair2))
		{
			return false;
		}
		Pair2<?, ?> p = (Pair2<?, ?>) o;
		return Objects.equals(p.first, first) && Objects.equals(p.second, second);
	}

	public Pair2(F first, S second)
	{
		this.first = first;
		this.second = second;
	}

	@Override
	public int hashCode()
	{
		// Nulls hash as 0 and XOR is symmetric, so (a, b) and (b, a) collide; component hashes 5
		// and 3 give 6.
		return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder("Pair{");
		builder.append(first).append(" ").append(second);
		builder.append("}");
		return builder.toString();
	}



}
