// Stand-in for the platform's answers to a confirm (OK answers Yes).
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel

    ;

    /** The answer's code, the key of its button's caption. */
    public int getValue() {
        return ordinal();
    }
}
