/*
 * Checked exception for a failed file or directory creation, carrying a message and optionally the
 * underlying cause.
 */
package exception;

/**
 * 文件或目录创建失败
 */
public class FileCreateException extends Exception {

    public FileCreateException(String message) {
        super(message);
    }

    public FileCreateException(String message, Throwable cause) {
        super(message, cause);
    }
}
