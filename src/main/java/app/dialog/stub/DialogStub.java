/*
 * Declares an empty public class with no fields or methods.
 */
package app.dialog.stub;

public class DialogStub {
}
