/*
 * Captures a callback holder, a dispatcher, a request and a response, so that running it later
 * makes one dispatch call with code 0 and the holder's callback.
 */
package unnamed;

final public class TaskRunner implements Runnable {
	final public CallbackHolder data;
	final public Dispatcher processor;
	final public Request request;
	final public Response response;

	public TaskRunner(CallbackHolder data, Dispatcher processor, Request request, Response response) {
		this.data = data;
		this.processor = processor;
		this.request = request;
		this.response = response;
	}

	@Override
	public final void run() {
		processor.dispatch(0, data.callback, request, response);
	}
}
