/*
 * Single delete, rename and upload requests, each sent by wrapping itself in a one-element group
 * from BulkOperation. commit returns the result directly, and commitInBackground passes it to a
 * callback. For rename and upload, the one-element list of paths or URLs is cut down to its first
 * entry. Each request also supplies its per-item data: DeleteInfo, RenameInfo, or for uploads the
 * fields BulkUpload reads. The constructors are package-private, so instances are created inside
 * this package.
 */
package com.ralrano.java.internal;

import java.io.File;
import java.util.List;

public interface Request<T> {
    RalranoResponse<T> commit();
    void commitInBackground(RalranoCallBack<T> ralranoCallBack);

    class DeleteRequest implements Request<Void> {

        private final boolean deleteFolderContents;
        private final String url;

        DeleteRequest(String url, boolean deleteFolderContents) {
            this.url = url;
            this.deleteFolderContents = deleteFolderContents;
        }

        @Override
        public RalranoResponse<Void> commit() {
            // A one-element delete group is built and sent straight away, so a single delete uses
            // the same endpoint as a batch.
            return new BulkOperation.BulkDelete(this).commit();

        }

        @Override
        public void commitInBackground(RalranoCallBack<Void> ralranoCallBack) {
            new BulkOperation.BulkDelete(this).commitInBackground(ralranoCallBack);
        }

        /**
         * BulkDelete calls this once for each request when it builds the body of the delete call.
         */
        RalranoStorage.DeleteInfo getDeleteInfo() {
            return new RalranoStorage.DeleteInfo(url, deleteFolderContents);
        }
    }

    class RenameRequest implements Request<String> {

        private final String resourceUrl;
        private final String newName;

        RenameRequest(String resourceUrl, String newName) {
            this.resourceUrl = resourceUrl;
            this.newName = newName;
        }

        @Override
        public RalranoResponse<String> commit() {
            RalranoResponse<List<String>> bulkRenameResponse = new BulkOperation.BulkRename(this).commit();

            // transform applies the converter to the one-element list, and get(0) takes this
            // request's new path; an empty list would make get(0) throw IndexOutOfBoundsException.
            return RalranoResponse.transform(bulkRenameResponse, new RalranoResponse.ConvertResponseBody<List<String>, String>() {
                @Override
                public String convert(List<String> rawResponse) {
                    return rawResponse.get(0);
                }
            });
        }

        @Override
        public void commitInBackground(final RalranoCallBack<String> ralranoCallBack) {
            (new BulkOperation.BulkRename(this)).commitInBackground(new RalranoCallBack<List<String>>() {
                @Override
                public void onResponse(RalranoResponse<List<String>> ralranoResponse) {
                    // Only a successful response goes through the converter. A failure is re-typed
                    // with RalranoResponse.error, so it fits the callback's String type without
                    // get(0) ever being called.
                    if (ralranoResponse.isSuccessful())
                        ralranoCallBack.onResponse(
                                RalranoResponse.transform(ralranoResponse, new RalranoResponse.ConvertResponseBody<List<String>, String>() {
                                    @Override
                                    public String convert(List<String> rawResponse) {
                                        return rawResponse.get(0);
                                    }
                                }));
                    else
                        ralranoCallBack.onResponse(RalranoResponse.<String>error(ralranoResponse));
                }
            });
        }

        /**
         * BulkRename collects this from each request to build the shared RenameItemsInfo body.
         */
        RalranoStorage.RenameInfo getRenameInfo() {
            return new RalranoStorage.RenameInfo(resourceUrl, newName);
        }
    }

    class UploadRequest implements Request<String> {

        /**
         * These fields are package-visible because BulkUpload reads them directly when it builds
         * the multipart parts.
         */
        final File fileToUpload;
        final String uploadPath;
        final boolean replaceIfSameNameExist;

        UploadRequest(File fileToUpload, String uploadPath, boolean replaceIfSameNameExist) {
            this.fileToUpload = fileToUpload;
            this.uploadPath = uploadPath;
            this.replaceIfSameNameExist = replaceIfSameNameExist;
        }

        @Override
        public RalranoResponse<String> commit() {
            // The upload group holds only this request, so the first saved URL in the reply
            // belongs to this file.
            RalranoResponse<List<String>> bulkUploadResponse = new BulkOperation.BulkUpload(this).commit();

            return RalranoResponse.transform(bulkUploadResponse, new RalranoResponse.ConvertResponseBody<List<String>, String>() {
                @Override
                public String convert(List<String> rawResponse) {
                    return rawResponse.get(0);
                }
            });
        }

        @Override
        public void commitInBackground(final RalranoCallBack<String> ralranoCallBack) {
            (new BulkOperation.BulkUpload(this)).commitInBackground(new RalranoCallBack<List<String>>() {
                @Override
                public void onResponse(RalranoResponse<List<String>> ralranoResponse) {
                    // As with rename, the converter runs only on success; failures are passed on
                    // as a String-typed error.
                    if (ralranoResponse.isSuccessful())
                        ralranoCallBack.onResponse(
                                RalranoResponse.transform(ralranoResponse, new RalranoResponse.ConvertResponseBody<List<String>, String>() {
                                    @Override
                                    public String convert(List<String> rawResponse) {
                                        return rawResponse.get(0);
                                    }
                                }));
                    else
                        ralranoCallBack.onResponse(RalranoResponse.<String>error(ralranoResponse));
                }
            });
        }
    }
}
