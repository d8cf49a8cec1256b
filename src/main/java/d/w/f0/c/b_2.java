package d.w.f0.c;

/**
 * Formats the seconds left on a read-once message's countdown for display: the whole seconds as
 * decimal text, to which the caller appends the seconds mark.
 */
public class b_2 {
    public static String o(int seconds) {
        return String.valueOf(seconds);
    }
}
