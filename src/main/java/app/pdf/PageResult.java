package app.pdf;

/**
 * The outcome of saving a scan as a PDF: {@link SuccessResult} or {@link FailedResult}.
 */
public interface PageResult {
}
