package it.torvaren.android.filodiretto.webservices.VideoconferenceService;

/**
 * 
 * This interface defines which callbacks the client can expect to get in case of asynchron service class usage.
 * 
 * The client should implement it and the service class will invoke the methods<br>
Wsdl2CodeStartedRequest,<br>
Wsdl2CodeEndedRequest and<br>
Wsdl2CodeFinished<br>
These methods will allow the client to react before or after a request has been sent and in case of the Wsdl2CodeFinished, the
result of the service request is delivered.

 *
 */
public interface IWsdl2CodeEvents {
/**
 * will be called before sending a service request
 */
	public void Wsdl2CodeStartedRequest();

	/**
	 * will be called after the response has been received
	 * in exactly this order<br>
	 *  Wsdl2CodeStartedRequest<br>
 * Wsdl2CodeEndedRequest<br>
 * Wsdl2CodeFinished<br>
 * @param methodName - is the name of the method that was called as String
* @param Data - Contains the service response as object. Use a cast like this object Data to get your service response.

	 */
	public void Wsdl2CodeFinished(String methodName, Object Data);

	/**
	 * will be called after the response has been received in error case. The event handler can contain any
	 * exception that can be thrown in the service layer - catch it is recommended here.
	 * 
	 * @param ex contains the exception that is thrown
	 */
	public void Wsdl2CodeFinishedWithException(Exception ex);
	
	/**
	 * will be called after the response has been received
	 * This is called within onPostExecute() and in most cases there
	 * is no need to implement.
	 * Should use Wsdl2CodeFinished instead, which is called later automatically.
	 */
	public void Wsdl2CodeEndedRequest();
}
