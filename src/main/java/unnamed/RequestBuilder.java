package unnamed;

public final class RequestBuilder {
    public RequestBuilder(AccessTag tag) {
    }
}
