package my_widget;

/**
 * The switch the ExceptionSafety* bases read: while false, an exception from a *Safe hook is rethrown
 * unchanged; while true, it is logged and swallowed.
 */
public class ExceptionSafetyConfig {

    public static boolean enabled;
}
