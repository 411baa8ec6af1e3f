/*
 * Holds a finished HTTP exchange: the request, the response headers and body, and a status code,
 * all set once in the constructor; builder() starts a new RequestBuilder.
 */
package unnamed;

public final class HttpResult extends RequestBase {
   public final HttpMethod request;
   public final Headers headers;
   public final ResponseBody body;
   /**
    * Boxed, so it can hold null, and the constructor does not check it.
    */
   public final Integer code;

   public HttpResult(final HttpMethod request, final Headers headers, final ResponseBody body, final Integer code) {
      this.request = request;
      this.headers = headers;
      this.body = body;
      this.code = code;
   }

   public static RequestBuilder builder() {
      return new RequestBuilder();
   }

   public final HttpMethod getRequest() {
      return request;
   }

   public final ResponseBody getBody() {
      return body;
   }

   public final Headers getHeaders() {
      return headers;
   }

   public final Integer getCode() {
      return code;
   }
}
