/*
 * Declares a Rhino Context subtype that adds no members of its own.
 */
package jstp;

import org.mozilla.javascript.Context;

public class JSTPContext extends Context{
}
