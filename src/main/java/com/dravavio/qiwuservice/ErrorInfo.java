package com.dravavio.qiwuservice;

/**
 * A failed request: a readable text, a code, the part that failed and the code that part gave
 * (for server replies: the retcode).
 */
public class ErrorInfo {

    private final String info;
    private final String code;
    private final String source;
    private final String sourceCode;

    public ErrorInfo(String info, String code, String source, String sourceCode) {
        this.info = info;
        this.code = code;
        this.source = source;
        this.sourceCode = sourceCode;
    }

    public String getInfo() {
        return info;
    }

    public String getCode() {
        return code;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    @Override
    public String toString() {
        return "ErrorInfo{info='" + info + "', code='" + code + "', source='" + source
                + "', sourceCode='" + sourceCode + "'}";
    }
}
