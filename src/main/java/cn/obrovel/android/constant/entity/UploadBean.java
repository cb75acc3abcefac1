/*
 * Describes one file of a multipart upload: where to read it and how to label its part. The values
 * are set once in the constructor and only read afterwards, and none of them is checked here, so a
 * null is stored as given.
 */
package cn.obrovel.android.constant.entity;

/**
 * One file part of a multipart upload.
 */
public class UploadBean {
    private String filePath;
    private String fieldName;
    private String fileName;
    private String contentType;

    /**
     * @param filePath the local file to send
     * @param fieldName the form field name of the part
     * @param fileName the file name given in the part's Content-Disposition
     * @param contentType the part's Content-Type
     */
    public UploadBean(String filePath, String fieldName, String fileName, String contentType) {
        this.filePath = filePath;
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.contentType = contentType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }
}
