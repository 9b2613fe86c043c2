/*
 * Looks up a library parsing method by reflection once, when the class loads, and exposes it as a
 * single static call. The call passes the library's own checked exceptions through unchanged.
 */
package decode;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Splits decoded GS1 text into its application identifiers, "(01)…(10)…", with ZXing's own
 * FieldParser, which the library keeps package-private.
 */
public final class StringDecoderHelper {

    private static final Method PARSE_FIELDS;

    static {
        try {
            // A missing class or method fails class initialization, so the first use of this class
            // throws ExceptionInInitializerError instead of each call failing later.
            PARSE_FIELDS = Class.forName("com.google.zxing.oned.rss.expanded.decoders.FieldParser")
                    .getDeclaredMethod("parseFieldsInGeneralPurpose", String.class);
            // The class and method are not public; without this, invoke throws
            // IllegalAccessException.
            PARSE_FIELDS.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private StringDecoderHelper() {
    }

    /** The fields of raw, or null when raw is empty. */
    public static String parseFields(String raw) throws NotFoundException, FormatException {
        try {
            // The receiver is null because the target method is static.
            return (String) PARSE_FIELDS.invoke(null, raw);
        } catch (InvocationTargetException e) {
            // invoke wraps whatever the target throws; unwrapping lets callers catch
            // NotFoundException and FormatException directly, and any other cause becomes
            // IllegalStateException.
            Throwable cause = e.getCause();
            if (cause instanceof NotFoundException) throw (NotFoundException) cause;
            if (cause instanceof FormatException) throw (FormatException) cause;
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
