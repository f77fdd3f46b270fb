// Stand-in for the UC (Aligames) game SDK: thrown when a call needs a successful initSdk first.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {

    private static final long serialVersionUID = 1L;

    public AliNotInitException(String message) {
        super(message);
    }
}
