/*
 * Checks that a doubled backslash turns into one literal backslash that does not escape the next
 * semicolon, while a backslash before a semicolon keeps the semicolon inside the item.
 */
package animation;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class SignatureParserTest {

    @Test
    public void anEscapedBackslashLeavesTheNextSeparatorSplitting() {
        assertEquals(Arrays.asList("a\\", "b", "c;d"), new SignatureParser().parse("a\\\\;b;c\\;d"));
    }
}
