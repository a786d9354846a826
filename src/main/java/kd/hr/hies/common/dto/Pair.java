/*
 * Two values kept together, such as the offset and length of a block in an off-heap buffer.
 */
package kd.hr.hies.common.dto;

public class Pair<F, S> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }
}
