/*
 * Stand-in for the javastruct library, which no package registry serves: marks a class whose
 * @StructField fields JavaStruct packs and unpacks.
 */
package struct;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StructClass {
}
