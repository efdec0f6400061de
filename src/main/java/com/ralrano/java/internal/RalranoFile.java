package com.ralrano.java.internal;

import java.io.File;

/**
 * RalranoFile creates requests that work on remote files.
 */
public class RalranoFile {
    /**
     * Creates a request to upload a file.
     */
    public Request.UploadRequest beginUpload(File file, String uploadAddress, boolean replace){
        // Only builds the request; nothing is sent here.
        return new Request.UploadRequest(file, uploadAddress, replace);
    }

    /**
     * Creates a request to upload a file without replacing a file with the same name.
     */
    public Request.UploadRequest beginUpload(File file, String uploadAddress){
        // replace is false, so an existing file with the same name is not overwritten.
        return beginUpload(file, uploadAddress, false);
    }

    /**
     * Creates a request to upload a file to the default upload address.
     */
    public Request.UploadRequest beginUpload(File file){
        return beginUpload(file, defaultUploadAddress());
    }

    protected String defaultUploadAddress() {
        // Subclasses can override this to change where beginUpload(File) uploads.
        return "/";
    }

    /**
     * Creates a request to delete a remote resource.
     */
    public Request.DeleteRequest beginDelete(String url, boolean isDirectory){
        return new Request.DeleteRequest(url, isDirectory);
    }

    /**
     * Creates a request to rename a remote file.
     */
    public Request.RenameRequest beginRename(String fileUrl, String newName){
        return new Request.RenameRequest(fileUrl, newName);
    }
}
