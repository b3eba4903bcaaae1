/*
 * Values are read with getters down nested classes that mirror the JSON nesting. Each level is a
 * private field with only a getter, so values come only from parsing. A level missing from the
 * reply stays null, so callers check each step.
 */
package fit.mohot.andriodapp.model;

import java.util.List;

/**
 * Reply of a file upload: response.result.files.image[].providerResponse.location is the stored
 * file's address.
 */
public class FileURI {
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private Result result;

        public Result getResult() {
            return result;
        }
    }

    public static class Result {
        private Files files;

        public Files getFiles() {
            return files;
        }
    }

    public static class Files {
        /**
         * One entry per uploaded image, in the reply's order.
         */
        private List<Image> image;

        public List<Image> getImage() {
            return image;
        }
    }

    public static class Image {
        private ProviderResponse providerResponse;

        public ProviderResponse getProviderResponse() {
            return providerResponse;
        }
    }

    public static class ProviderResponse {
        private String location;

        public String getLocation() {
            return location;
        }
    }
}
