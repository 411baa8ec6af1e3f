package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks the executor that runs work off the main thread. */
@Retention(RetentionPolicy.RUNTIME)
public @interface BackgroundQualifier {
}
