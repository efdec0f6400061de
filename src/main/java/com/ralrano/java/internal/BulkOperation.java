/*
 * Groups delete, rename and upload requests so that each group goes to the file API service as one
 * call, carrying the bearer token from RalranoAuth. commit builds the Retrofit call and hands it
 * to RalranoClient, which returns the finished RalranoResponse to the caller. commitInBackground
 * builds the same payload but enqueues the call and reports through a RalranoCallBack. Rename and
 * upload turn the server body into a list of strings: the new paths for rename and the saved URLs
 * for upload. Delete has no body to convert. The single-item classes in Request wrap themselves in
 * these groups, so they reuse the same code.
 */
package com.ralrano.java.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

public interface BulkOperation<T> {
    /**
     * Returns only once the server has answered, since the result is handed back directly rather
     * than through a callback.
     */
    RalranoResponse<T> commit();
    void commitInBackground(RalranoCallBack<T> ralranoCallBack);

    class BulkDelete implements BulkOperation<Void> {

        /**
         * The list is stored as given, not copied, so later changes the caller makes to it also
         * change what commit sends.
         */
        private List<Request.DeleteRequest> deleteRequests;

        /**
         * Arrays.asList gives a fixed-size list backed by the varargs array, so this group sends
         * the requests in argument order.
         */
        public BulkDelete(Request.DeleteRequest... deleteRequests) {
            this(Arrays.asList(deleteRequests));
        }

        public BulkDelete(List<Request.DeleteRequest> deleteRequests) {
            this.deleteRequests = deleteRequests;
        }

        @Override
        public RalranoResponse<Void> commit() {
            // Each request is turned into its DeleteInfo before the call is built; an empty list
            // still produces a call, with no items in it.
            List<RalranoStorage.DeleteInfo> deleteInfoList = listOfDeleteOperationsToListOfDeleteInfo();

            Call<Void> deleteCall = RalranoStorage.fileApiService.deleteFiles(
                    RalranoAuth.getBearerPlusToken(),
                    new RalranoStorage.DeleteItemsInfo(deleteInfoList));

            return RalranoClient.executeRequest(deleteCall);
        }

        /**
         * Makes one DeleteInfo per request in list order; the list is created at the final size so
         * it never has to grow.
         */
        private List<RalranoStorage.DeleteInfo> listOfDeleteOperationsToListOfDeleteInfo() {
            List<RalranoStorage.DeleteInfo> deleteInfoList = new ArrayList<>(deleteRequests.size());

            for (Request.DeleteRequest deleteOperation : deleteRequests)
                deleteInfoList.add(deleteOperation.getDeleteInfo());
            return deleteInfoList;
        }

        @Override
        public void commitInBackground(RalranoCallBack<Void> ralranoCallBack) {
            // Sends the same body as commit, but enqueue returns at once, and toRetrofitCallBack
            // adapts the caller's callback to Retrofit's callback type.
            Call<Void> deleteCall = RalranoStorage.fileApiService.deleteFiles(
                    RalranoAuth.getBearerPlusToken(),
                    new RalranoStorage.DeleteItemsInfo(listOfDeleteOperationsToListOfDeleteInfo()));

            deleteCall.enqueue(RalranoClient.toRetrofitCallBack(ralranoCallBack));
        }
    }

    class BulkRename implements BulkOperation<List<String>> {

        private List<Request.RenameRequest> renameRequests;

        public BulkRename(Request.RenameRequest... renameRequests) {
            this(Arrays.asList(renameRequests));
        }

        public BulkRename(List<Request.RenameRequest> renameRequests) {
            this.renameRequests = renameRequests;
        }

        @Override
        public RalranoResponse<List<String>> commit() {
            Call<RalranoStorage.RenameResponse> bulkRenameCall = RalranoStorage.fileApiService.renameFiles(RalranoAuth.getBearerPlusToken(), getRenameItemsInfo());
            // The converter takes newPaths out of the RenameResponse, so callers get a list of
            // strings rather than the raw response; null is passed as the second argument.
            return RalranoClient.executeRequestAndTasks(bulkRenameCall, null, new RalranoResponse.ConvertResponseBody<RalranoStorage.RenameResponse, List<String>>() {
                @Override
                public List<String> convert(RalranoStorage.RenameResponse rawResponse) {
                    return rawResponse.newPaths;
                }
            });
        }

        /**
         * Wraps one RenameInfo per request, in list order, into the single body object the rename
         * endpoint takes.
         */
        private RalranoStorage.RenameItemsInfo getRenameItemsInfo() {
            List<RalranoStorage.RenameInfo> renameInfoList = new ArrayList<>(renameRequests.size());

            for (Request.RenameRequest renameOperation : renameRequests)
                renameInfoList.add(renameOperation.getRenameInfo());

            return new RalranoStorage.RenameItemsInfo(renameInfoList);
        }

        @Override
        public void commitInBackground(final RalranoCallBack<List<String>> ralranoCallBack) {
            Call<RalranoStorage.RenameResponse> bulkRenameCall = RalranoStorage.fileApiService.renameFiles(RalranoAuth.getBearerPlusToken(), getRenameItemsInfo());
            // Uses the same converter as commit, so the background and blocking paths give the
            // callback the same List<String>.
            bulkRenameCall.enqueue(RalranoClient.toRetrofitCallBack(ralranoCallBack, null, new RalranoResponse.ConvertResponseBody<RalranoStorage.RenameResponse, List<String>>() {
                @Override
                public List<String> convert(RalranoStorage.RenameResponse rawResponse) {
                    return rawResponse.newPaths;
                }
            }));
        }
    }

    class BulkUpload implements BulkOperation<List<String>> {

        private List<Request.UploadRequest> uploadRequests;

        public BulkUpload(Request.UploadRequest... ralranoRequests) {
            this(Arrays.asList(ralranoRequests));
        }

        public BulkUpload(List<Request.UploadRequest> uploadRequests) {
            this.uploadRequests = uploadRequests;
        }

        @Override
        public RalranoResponse<List<String>> commit() {
            // The multipart parts are rebuilt from the request list on every commit, so each call
            // reads the current contents of the files.
            List<MultipartBody.Part> uploadInfo = createUploadInfoList(uploadRequests);
            Call<RalranoStorage.SavedFilesUrls> uploadCall = RalranoStorage.fileApiService.uploadFiles(RalranoAuth.getBearerPlusToken(), uploadInfo);
            return RalranoClient.executeRequestAndTasks(uploadCall, null, new RalranoResponse.ConvertResponseBody<RalranoStorage.SavedFilesUrls, List<String>>() {
                @Override
                public List<String> convert(RalranoStorage.SavedFilesUrls rawResponse) {
                    return rawResponse.savedUrlsList;
                }
            });
        }

        @Override
        public void commitInBackground(final RalranoCallBack<List<String>> ralranoCallBack) {
            Call<RalranoStorage.SavedFilesUrls> uploadCall = RalranoStorage.fileApiService.uploadFiles(RalranoAuth.getBearerPlusToken(), createUploadInfoList(uploadRequests));
            uploadCall.enqueue(RalranoClient.toRetrofitCallBack(ralranoCallBack, null, new RalranoResponse.ConvertResponseBody<RalranoStorage.SavedFilesUrls, List<String>>() {
                @Override
                public List<String> convert(RalranoStorage.SavedFilesUrls rawResponse) {
                    return rawResponse.savedUrlsList;
                }
            }));
        }

        /**
         * Adds four form parts for each request, all keyed by its list index. For example, the
         * second request gives fileItems[1].path, fileItems[1].fileToUpload,
         * fileItems[1].replacing and fileItems[1].extract. The shared index is what ties the four
         * parts to one item, so reordering the list changes which index each file gets. An empty
         * list gives no parts.
         */
        private List<MultipartBody.Part> createUploadInfoList(List<Request.UploadRequest> uploadRequests) {
            List<MultipartBody.Part> uploadInfoList = new ArrayList<>();
            for (int i = 0; i < uploadRequests.size(); i++) {
                Request.UploadRequest uploadRequest = uploadRequests.get(i);

                uploadInfoList.add(MultipartBody.Part.createFormData(String.format("fileItems[%d].path", i), uploadRequest.uploadPath));
                File file = uploadRequest.fileToUpload;
                // An OkHttp body built from a File reads the file when the request is written, not
                // here; its media type comes from RalranoClient.MEDIATYPE_MULTIPART.
                RequestBody requestBody = RequestBody.create(MediaType.parse(RalranoClient.MEDIATYPE_MULTIPART), file);
                // Only file.getName() is sent as the part's filename; the target location travels
                // separately in the path part.
                uploadInfoList.add(MultipartBody.Part.createFormData(String.format("fileItems[%d].fileToUpload", i), file.getName(), requestBody));
                // The boolean is sent as the text "true" or "false".
                uploadInfoList.add(MultipartBody.Part.createFormData(String.format("fileItems[%d].replacing", i), String.valueOf(uploadRequest.replaceIfSameNameExist)));
                // The extract flag is sent as "false" for every item, whatever the request holds.
                uploadInfoList.add(MultipartBody.Part.createFormData(String.format("fileItems[%d].extract", i), String.valueOf(false)));
            }
            return uploadInfoList;
        }
    }
}
