/*
 * Wraps six SOAP operations of one web service. Each operation is offered as a blocking call and
 * as an Android AsyncTask wrapper that reports through the IWsdl2CodeEvents handler. Every
 * blocking method builds a SOAP 1.1 envelope in .NET style around a single "input" element, posts
 * it with HttpTransportSE to url within timeOut milliseconds, and wraps the first child of the
 * response body in the operation's result object. Faults and exceptions are never thrown to the
 * caller: they go to Wsdl2CodeFinishedWithException when a handler is set, and the method returns
 * null. The async wrappers run the blocking method on a worker thread and deliver a non-null
 * result through Wsdl2CodeFinished, tagged with the operation name.
 */
package it.torvaren.android.filodiretto.webservices.VideoconferenceService;

import android.os.AsyncTask;

import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Service class to consume the SOAP webservice. The constructor can be initialized with a
 * IWsdl2CodeEvents interface implementation which is necessary for async calls.
 *
 * If you intend to work synchron you can pass null to the constructor but in that case the async method will
 * throw an exception. <br>
 * <br>
 * NOTE:<br>
 * If you don't work at least once with the Constructor including the IWsdl2CodeEvents parameter you cant use<br>
 * the async method calls!<br>
 *
 *
 */
public class VideoconferenceService {
	/**
	 * Receives the request callbacks. When null, the blocking methods still work but report
	 * failures only as a null return, and the one-argument async methods throw.
	 */
	public IWsdl2CodeEvents eventHandler;
	public String NAMESPACE = "http://tempuri.org/";
	/**
	 * Endpoint read by every blocking call when it builds its transport; the empty default has to
	 * be replaced through a constructor or setUrl before any request.
	 */
	public String url = "";
	/**
	 * Transport timeout in milliseconds, passed straight to HttpTransportSE; the default is 60
	 * seconds, while setTimeOut takes seconds.
	 */
	public int timeOut = 60000;
	public it.torvaren.android.filodiretto.webservices.VideoconferenceService.WS_Enums.SoapProtocolVersion soapVersion;

	/**
	 * Leaves eventHandler null, so only the blocking methods are usable unless the public field is
	 * assigned later.
	 */
	public VideoconferenceService() {
		super();
		
	}

	/**
	 * Use this constructor if you want to work with async method calls and the client class
	 * implements IWsdl2CodeEvents
	 *
	 * @param eventHandler
	 */
	public VideoconferenceService(IWsdl2CodeEvents eventHandler) {
		super();
		this.eventHandler = eventHandler;
	}
	
	/**
	 * Service class constructor - use this when you want to work with async calls and need to pass a URL
	 *
	 * @param eventHandler
	 * @param URL a string value containing a valid url to the webservice
	 */
	public VideoconferenceService(IWsdl2CodeEvents eventHandler, String URL)
	{
		super();
		this.eventHandler = eventHandler;
		this.url = URL;
	}

	/**
	 * Service class constructor - use this when you want to work with async calls and need to pass a URL as well as a timeout value
	 * @param eventHandler
	 * @param URL
	 * @param TimeOut
	 */
	public VideoconferenceService(IWsdl2CodeEvents eventHandler, String URL, int TimeOut)
	{
		super();
		this.eventHandler = eventHandler;
		this.url = URL;
		// Goes through setTimeOut, so TimeOut is in seconds, not milliseconds: passing 30 stores
		// 30000.
		this.setTimeOut(TimeOut);
	}
	public void setTimeOut(int TimeOutInSeconds) {
		// Converts seconds to the milliseconds the transport expects, e.g. 45 becomes 45000; the
		// int product wraps for inputs above 2147483 seconds.
		this.timeOut = TimeOutInSeconds * 1000;
	}
	public void setUrl(String URL){
		this.url = URL;
	}
	
	public void RichiestaVideoconferenzaAsync(final WSRichiestaVideoconferenzaInput input) throws Exception {
	
		// Only this overload checks the handler. The headers overload below dereferences
		// eventHandler in its callbacks without a check, so a handler has to be set before calling
		// it.
		if(this.eventHandler == null)	
		{	
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");
		} 
		
		// A null header list makes the blocking call use the transport call that sends no extra
		// HTTP headers.
		RichiestaVideoconferenzaAsync(input, null);
		}

	public void RichiestaVideoconferenzaAsync(final WSRichiestaVideoconferenzaInput input,final List<org.ksoap2.HeaderProperty> headers) throws Exception {
		
		// AsyncTask runs onPreExecute on the calling thread, doInBackground on a worker thread and
		// onPostExecute on the main thread. The handler therefore sees Wsdl2CodeStartedRequest,
		// then, on failure, Wsdl2CodeFinishedWithException from the worker thread, then
		// Wsdl2CodeEndedRequest.
		AsyncTask<Void, Void, WSRichiestaVideoconferenzaEsito> task = new AsyncTask<Void, Void, WSRichiestaVideoconferenzaEsito>() {		
		
			@Override
			protected void onPreExecute() {			
						VideoconferenceService.this.eventHandler.Wsdl2CodeStartedRequest();			
			}

			@Override
			protected WSRichiestaVideoconferenzaEsito doInBackground(Void... params) {
				
				// Delegates to the blocking method, which catches every exception, so the task
				// itself never fails; a fault or an empty response arrives in onPostExecute as
				// null.
				return RichiestaVideoconferenza(input, headers);
			}
				
			@Override
			protected void onPostExecute(WSRichiestaVideoconferenzaEsito result) {			
					VideoconferenceService.this.eventHandler.Wsdl2CodeEndedRequest();				
					// A null result, from a fault, an exception or an empty body, ends the
					// sequence at Wsdl2CodeEndedRequest with no Wsdl2CodeFinished call.
					if (result != null)	
					{				
						// The operation name lets one handler tell results apart; for this name
						// Data is a WSRichiestaVideoconferenzaEsito.
						VideoconferenceService.this.eventHandler.Wsdl2CodeFinished("RichiestaVideoconferenza", result);		
					}				
				}	
			}; 
			// Each AsyncTask instance can run only once, which is why every async call builds a
			// new task.
			task.execute();			
		}
	public WSRichiestaVideoconferenzaEsito RichiestaVideoconferenza (WSRichiestaVideoconferenzaInput input) 
	{
		return RichiestaVideoconferenza(input, null);
	}
	
	public WSRichiestaVideoconferenzaEsito RichiestaVideoconferenza (WSRichiestaVideoconferenzaInput input, List<org.ksoap2.HeaderProperty> headers)

	{
		// SOAP 1.1 envelope. dotNet switches ksoap2 to the encoding .NET services expect, and
		// implicitTypes leaves type attributes out of the serialized request.
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;
		
		// Request body element named after the operation, in the same namespace as the SOAPAction
		// used below.
		SoapObject soapReq = new SoapObject("http://tempuri.org/","RichiestaVideoconferenza");

        // Maps the "input" element in that namespace to the argument's class for serialization.
        // The throwaway instance only supplies the class, so the input type needs a no-argument
        // constructor.
        soapEnvelope.addMapping("http://tempuri.org/", "input", new WSRichiestaVideoconferenzaInput().getClass());
		
		soapReq.addProperty("input",input);
		soapEnvelope.setOutputSoapObject(soapReq);		
	
		// A new transport per call reads url and timeOut at this moment, so changing them affects
		// only later requests.
		HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);	
		
	
		try {			
			// With headers, the three-argument call sends the HeaderProperty list as extra HTTP
			// headers; null selects the overload without them.
			if(headers != null)
			{
				httpTransport.call("http://tempuri.org/RichiestaVideoconferenza", soapEnvelope, headers);
			}
			else
			{
				httpTransport.call("http://tempuri.org/RichiestaVideoconferenza", soapEnvelope);
								 
			}
			// bodyIn holds the parsed response body: a SoapFault when the server answered with a
			// fault, otherwise a SoapObject for the response element.
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof SoapFault){
			org.ksoap2.SoapFault sf = (SoapFault)soapEnvelope.bodyIn; 
				
				// The fault is converted, not thrown: the handler gets an Exception carrying only
				// faultstring, and control falls through to the final return null.
				Exception ex = new Exception(sf.faultstring);
				if (this.eventHandler != null)
				{
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);				
				}	
			
			}
			else
			{			
				SoapObject result = (SoapObject)retObj;
				// The payload is the first child of the response element; with no children the
				// method returns null, just as for a fault.
				if(result.getPropertyCount() > 0)

				{

					Object obj = (Object)result.getProperty(0);
					// A primitive or null first child makes this cast fail; the ClassCastException
					// is caught below and reported like a transport error.
					SoapObject j =(SoapObject) obj;
					
					return new WSRichiestaVideoconferenzaEsito(j);
				}
			}
					
		} catch (Exception e) {
		  		// Every exception from the transport, the parser or the casts above ends here. It
		  		// is passed to the handler if one is set and printed, never rethrown.
		  		if (this.eventHandler != null)
				{
				  this.eventHandler.Wsdl2CodeFinishedWithException(e);				
				}
				e.printStackTrace();
		}
		// null is the shared outcome of a fault, an exception and an empty body; a caller without
		// a handler cannot tell them apart.
		return null;
	   	

		}
	
	/**
	 * Same guard as RichiestaVideoconferenzaAsync: throws before any task is created when
	 * eventHandler is null.
	 */
	public void RichiestaTokenAsync(final WSRichiestaTokenInput input) throws Exception {
	
		if(this.eventHandler == null)	
		{	
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");
		} 
		
		RichiestaTokenAsync(input, null);
		}

	public void RichiestaTokenAsync(final WSRichiestaTokenInput input,final List<org.ksoap2.HeaderProperty> headers) throws Exception {
		
		// Same lifecycle as the videoconference request: start callback, blocking RichiestaToken
		// on a worker thread, end callback, then Wsdl2CodeFinished only for a non-null result.
		AsyncTask<Void, Void, WSRichiestaTokenEsito> task = new AsyncTask<Void, Void, WSRichiestaTokenEsito>() {		
		
			@Override
			protected void onPreExecute() {			
						VideoconferenceService.this.eventHandler.Wsdl2CodeStartedRequest();			
			}

			@Override
			protected WSRichiestaTokenEsito doInBackground(Void... params) {
				
				return RichiestaToken(input, headers);
			}
				
			@Override
			protected void onPostExecute(WSRichiestaTokenEsito result) {			
					VideoconferenceService.this.eventHandler.Wsdl2CodeEndedRequest();				
					if (result != null)	
					{				
						// For the name "RichiestaToken" the handler receives a
						// WSRichiestaTokenEsito as Data.
						VideoconferenceService.this.eventHandler.Wsdl2CodeFinished("RichiestaToken", result);		
					}				
				}	
			}; 
			task.execute();			
		}
	public WSRichiestaTokenEsito RichiestaToken (WSRichiestaTokenInput input) 
	{
		return RichiestaToken(input, null);
	}
	
	public WSRichiestaTokenEsito RichiestaToken (WSRichiestaTokenInput input, List<org.ksoap2.HeaderProperty> headers)

	{
		// Envelope setup is identical to RichiestaVideoconferenza; only the operation name, the
		// SOAPAction and the input and result types differ.
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;
		
		SoapObject soapReq = new SoapObject("http://tempuri.org/","RichiestaToken");

        soapEnvelope.addMapping("http://tempuri.org/", "input", new WSRichiestaTokenInput().getClass());
		
		soapReq.addProperty("input",input);
		soapEnvelope.setOutputSoapObject(soapReq);		
	
		HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);	
		
	
		try {			
			if(headers != null)
			{
				// The SOAPAction ends in the same operation name as the body element created
				// above.
				httpTransport.call("http://tempuri.org/RichiestaToken", soapEnvelope, headers);
			}
			else
			{
				httpTransport.call("http://tempuri.org/RichiestaToken", soapEnvelope);
								 
			}
			Object retObj = soapEnvelope.bodyIn;
			// There is no early return on a fault; execution leaves the try block and reaches
			// return null.
			if (retObj instanceof SoapFault){
			org.ksoap2.SoapFault sf = (SoapFault)soapEnvelope.bodyIn; 
				
				Exception ex = new Exception(sf.faultstring);
				if (this.eventHandler != null)
				{
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);				
				}	
			
			}
			else
			{			
				SoapObject result = (SoapObject)retObj;
				if(result.getPropertyCount() > 0)

				{

					Object obj = (Object)result.getProperty(0);
					// The child is passed to the SoapObject constructor of WSRichiestaTokenEsito
					// to build the result.
					SoapObject j =(SoapObject) obj;
					
					return new WSRichiestaTokenEsito(j);
				}
			}
					
		} catch (Exception e) {
		  		if (this.eventHandler != null)
				{
				  this.eventHandler.Wsdl2CodeFinishedWithException(e);				
				}
				e.printStackTrace();
		}
		return null;
	   	

		}
	
	/**
	 * Throws before any task exists when no handler is set, so no callback fires in that case.
	 */
	public void RichiestaStatoAsync(final WSRichiestaStatoInput input) throws Exception {
	
		if(this.eventHandler == null)	
		{	
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");
		} 
		
		RichiestaStatoAsync(input, null);
		}

	public void RichiestaStatoAsync(final WSRichiestaStatoInput input,final List<org.ksoap2.HeaderProperty> headers) throws Exception {
		
		AsyncTask<Void, Void, WSRichiestaStatoEsito> task = new AsyncTask<Void, Void, WSRichiestaStatoEsito>() {		
		
			@Override
			protected void onPreExecute() {			
						VideoconferenceService.this.eventHandler.Wsdl2CodeStartedRequest();			
			}

			@Override
			protected WSRichiestaStatoEsito doInBackground(Void... params) {
				
				return RichiestaStato(input, headers);
			}
				
			@Override
			protected void onPostExecute(WSRichiestaStatoEsito result) {			
					// Wsdl2CodeEndedRequest is called before the null check, so it fires for
					// failed requests too.
					VideoconferenceService.this.eventHandler.Wsdl2CodeEndedRequest();				
					if (result != null)	
					{				
						// For the name "RichiestaStato" the handler receives a
						// WSRichiestaStatoEsito as Data.
						VideoconferenceService.this.eventHandler.Wsdl2CodeFinished("RichiestaStato", result);		
					}				
				}	
			}; 
			task.execute();			
		}
	public WSRichiestaStatoEsito RichiestaStato (WSRichiestaStatoInput input) 
	{
		return RichiestaStato(input, null);
	}
	
	public WSRichiestaStatoEsito RichiestaStato (WSRichiestaStatoInput input, List<org.ksoap2.HeaderProperty> headers)

	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;
		
		SoapObject soapReq = new SoapObject("http://tempuri.org/","RichiestaStato");

        soapEnvelope.addMapping("http://tempuri.org/", "input", new WSRichiestaStatoInput().getClass());
		
		soapReq.addProperty("input",input);
		soapEnvelope.setOutputSoapObject(soapReq);		
	
		// timeOut is in milliseconds here, e.g. 60000 by default or 30000 after setTimeOut(30).
		HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);	
		
	
		try {			
			if(headers != null)
			{
				httpTransport.call("http://tempuri.org/RichiestaStato", soapEnvelope, headers);
			}
			else
			{
				httpTransport.call("http://tempuri.org/RichiestaStato", soapEnvelope);
								 
			}
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof SoapFault){
			org.ksoap2.SoapFault sf = (SoapFault)soapEnvelope.bodyIn; 
				
				Exception ex = new Exception(sf.faultstring);
				if (this.eventHandler != null)
				{
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);				
				}	
			
			}
			else
			{			
				SoapObject result = (SoapObject)retObj;
				// A response element without children yields null, with no exception callback.
				if(result.getPropertyCount() > 0)

				{

					Object obj = (Object)result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					
					return new WSRichiestaStatoEsito(j);
				}
			}
					
		} catch (Exception e) {
		  		// Inside an async task this callback runs on the worker thread, before
		  		// Wsdl2CodeEndedRequest reaches the handler.
		  		if (this.eventHandler != null)
				{
				  this.eventHandler.Wsdl2CodeFinishedWithException(e);				
				}
				e.printStackTrace();
		}
		return null;
	   	

		}
	
	public void ChiusuraVideoconferenzaAsync(final WSChiusuraVideoconferenzaInput input) throws Exception {
	
		if(this.eventHandler == null)	
		{	
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");
		} 
		
		ChiusuraVideoconferenzaAsync(input, null);
		}

	public void ChiusuraVideoconferenzaAsync(final WSChiusuraVideoconferenzaInput input,final List<org.ksoap2.HeaderProperty> headers) throws Exception {
		
		// The result type is WSVideoconferenzaEsito rather than a type named after this operation,
		// so for "ChiusuraVideoconferenza" the handler casts Data to WSVideoconferenzaEsito.
		AsyncTask<Void, Void, WSVideoconferenzaEsito> task = new AsyncTask<Void, Void, WSVideoconferenzaEsito>() {		
		
			@Override
			protected void onPreExecute() {			
						VideoconferenceService.this.eventHandler.Wsdl2CodeStartedRequest();			
			}

			@Override
			protected WSVideoconferenzaEsito doInBackground(Void... params) {
				
				return ChiusuraVideoconferenza(input, headers);
			}
				
			@Override
			protected void onPostExecute(WSVideoconferenzaEsito result) {			
					VideoconferenceService.this.eventHandler.Wsdl2CodeEndedRequest();				
					if (result != null)	
					{				
						VideoconferenceService.this.eventHandler.Wsdl2CodeFinished("ChiusuraVideoconferenza", result);		
					}				
				}	
			}; 
			task.execute();			
		}
	public WSVideoconferenzaEsito ChiusuraVideoconferenza (WSChiusuraVideoconferenzaInput input) 
	{
		return ChiusuraVideoconferenza(input, null);
	}
	
	/**
	 * Blocks until the response arrives or the timeout expires; the async wrapper runs it off the
	 * main thread.
	 */
	public WSVideoconferenzaEsito ChiusuraVideoconferenza (WSChiusuraVideoconferenzaInput input, List<org.ksoap2.HeaderProperty> headers)

	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;
		
		SoapObject soapReq = new SoapObject("http://tempuri.org/","ChiusuraVideoconferenza");

        soapEnvelope.addMapping("http://tempuri.org/", "input", new WSChiusuraVideoconferenzaInput().getClass());
		
		soapReq.addProperty("input",input);
		soapEnvelope.setOutputSoapObject(soapReq);		
	
		HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);	
		
	
		try {			
			if(headers != null)
			{
				// Action and body element both name ChiusuraVideoconferenza; the two have to
				// agree.
				httpTransport.call("http://tempuri.org/ChiusuraVideoconferenza", soapEnvelope, headers);
			}
			else
			{
				httpTransport.call("http://tempuri.org/ChiusuraVideoconferenza", soapEnvelope);
								 
			}
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof SoapFault){
			org.ksoap2.SoapFault sf = (SoapFault)soapEnvelope.bodyIn; 
				
				Exception ex = new Exception(sf.faultstring);
				if (this.eventHandler != null)
				{
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);				
				}	
			
			}
			else
			{			
				SoapObject result = (SoapObject)retObj;
				if(result.getPropertyCount() > 0)

				{

					Object obj = (Object)result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					
					// The first child is wrapped in the shared WSVideoconferenzaEsito.
					return new WSVideoconferenzaEsito(j);
				}
			}
					
		} catch (Exception e) {
		  		if (this.eventHandler != null)
				{
				  this.eventHandler.Wsdl2CodeFinishedWithException(e);				
				}
				e.printStackTrace();
		}
		return null;
	   	

		}
	
	/**
	 * Same handler guard as the other one-argument async methods.
	 */
	public void CreditiVideoconferenzeUtenteAsync(final WSCreditiVideoconferenzeUtenteInput input) throws Exception {
	
		if(this.eventHandler == null)	
		{	
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");
		} 
		
		CreditiVideoconferenzeUtenteAsync(input, null);
		}

	public void CreditiVideoconferenzeUtenteAsync(final WSCreditiVideoconferenzeUtenteInput input,final List<org.ksoap2.HeaderProperty> headers) throws Exception {
		
		AsyncTask<Void, Void, WSCreditiVideoconferenzeUtenteEsito> task = new AsyncTask<Void, Void, WSCreditiVideoconferenzeUtenteEsito>() {		
		
			@Override
			protected void onPreExecute() {			
						VideoconferenceService.this.eventHandler.Wsdl2CodeStartedRequest();			
			}

			@Override
			protected WSCreditiVideoconferenzeUtenteEsito doInBackground(Void... params) {
				
				// Runs the blocking CreditiVideoconferenzeUtente on the worker thread; its null
				// return covers all failure cases.
				return CreditiVideoconferenzeUtente(input, headers);
			}
				
			@Override
			protected void onPostExecute(WSCreditiVideoconferenzeUtenteEsito result) {			
					VideoconferenceService.this.eventHandler.Wsdl2CodeEndedRequest();				
					if (result != null)	
					{				
						// For the name "CreditiVideoconferenzeUtente" Data is a
						// WSCreditiVideoconferenzeUtenteEsito.
						VideoconferenceService.this.eventHandler.Wsdl2CodeFinished("CreditiVideoconferenzeUtente", result);		
					}				
				}	
			}; 
			task.execute();			
		}
	public WSCreditiVideoconferenzeUtenteEsito CreditiVideoconferenzeUtente (WSCreditiVideoconferenzeUtenteInput input) 
	{
		return CreditiVideoconferenzeUtente(input, null);
	}
	
	public WSCreditiVideoconferenzeUtenteEsito CreditiVideoconferenzeUtente (WSCreditiVideoconferenzeUtenteInput input, List<org.ksoap2.HeaderProperty> headers)

	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;
		
		SoapObject soapReq = new SoapObject("http://tempuri.org/","CreditiVideoconferenzeUtente");

        soapEnvelope.addMapping("http://tempuri.org/", "input", new WSCreditiVideoconferenzeUtenteInput().getClass());
		
		soapReq.addProperty("input",input);
		soapEnvelope.setOutputSoapObject(soapReq);		
	
		HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);	
		
	
		try {			
			if(headers != null)
			{
				// Extra HTTP headers are sent only when the list is non-null.
				httpTransport.call("http://tempuri.org/CreditiVideoconferenzeUtente", soapEnvelope, headers);
			}
			else
			{
				httpTransport.call("http://tempuri.org/CreditiVideoconferenzeUtente", soapEnvelope);
								 
			}
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof SoapFault){
			org.ksoap2.SoapFault sf = (SoapFault)soapEnvelope.bodyIn; 
				
				Exception ex = new Exception(sf.faultstring);
				if (this.eventHandler != null)
				{
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);				
				}	
			
			}
			else
			{			
				SoapObject result = (SoapObject)retObj;
				if(result.getPropertyCount() > 0)

				{

					Object obj = (Object)result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					
					// Result built from the first child; a non-SoapObject child ends in the catch
					// block instead.
					return new WSCreditiVideoconferenzeUtenteEsito(j);
				}
			}
					
		} catch (Exception e) {
		  		if (this.eventHandler != null)
				{
				  this.eventHandler.Wsdl2CodeFinishedWithException(e);				
				}
				e.printStackTrace();
		}
		return null;
	   	

		}
	
	/**
	 * Same handler guard as the other one-argument async methods.
	 */
	public void UltimaVideoconferenzaUtenteAsync(final WSUltimaVideoconferenzaUtenteInput input) throws Exception {
	
		if(this.eventHandler == null)	
		{	
			throw new Exception("Async Methods Requires IWsdl2CodeEvents");
		} 
		
		UltimaVideoconferenzaUtenteAsync(input, null);
		}

	public void UltimaVideoconferenzaUtenteAsync(final WSUltimaVideoconferenzaUtenteInput input,final List<org.ksoap2.HeaderProperty> headers) throws Exception {
		
		AsyncTask<Void, Void, WSUltimaVideoconferenzaUtenteEsito> task = new AsyncTask<Void, Void, WSUltimaVideoconferenzaUtenteEsito>() {		
		
			@Override
			protected void onPreExecute() {			
						VideoconferenceService.this.eventHandler.Wsdl2CodeStartedRequest();			
			}

			@Override
			protected WSUltimaVideoconferenzaUtenteEsito doInBackground(Void... params) {
				
				// Runs the blocking UltimaVideoconferenzaUtente on the worker thread; exceptions
				// never leave it.
				return UltimaVideoconferenzaUtente(input, headers);
			}
				
			@Override
			protected void onPostExecute(WSUltimaVideoconferenzaUtenteEsito result) {			
					VideoconferenceService.this.eventHandler.Wsdl2CodeEndedRequest();				
					if (result != null)	
					{				
						// For the name "UltimaVideoconferenzaUtente" Data is a
						// WSUltimaVideoconferenzaUtenteEsito.
						VideoconferenceService.this.eventHandler.Wsdl2CodeFinished("UltimaVideoconferenzaUtente", result);		
					}				
				}	
			}; 
			task.execute();			
		}
	public WSUltimaVideoconferenzaUtenteEsito UltimaVideoconferenzaUtente (WSUltimaVideoconferenzaUtenteInput input) 
	{
		return UltimaVideoconferenzaUtente(input, null);
	}
	
	public WSUltimaVideoconferenzaUtenteEsito UltimaVideoconferenzaUtente (WSUltimaVideoconferenzaUtenteInput input, List<org.ksoap2.HeaderProperty> headers)

	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;
		
		SoapObject soapReq = new SoapObject("http://tempuri.org/","UltimaVideoconferenzaUtente");

        soapEnvelope.addMapping("http://tempuri.org/", "input", new WSUltimaVideoconferenzaUtenteInput().getClass());
		
		soapReq.addProperty("input",input);
		soapEnvelope.setOutputSoapObject(soapReq);		
	
		HttpTransportSE httpTransport = new HttpTransportSE(url, timeOut);	
		
	
		try {			
			if(headers != null)
			{
				// The SOAPAction matches the UltimaVideoconferenzaUtente body element created
				// above.
				httpTransport.call("http://tempuri.org/UltimaVideoconferenzaUtente", soapEnvelope, headers);
			}
			else
			{
				httpTransport.call("http://tempuri.org/UltimaVideoconferenzaUtente", soapEnvelope);
								 
			}
			Object retObj = soapEnvelope.bodyIn;
			if (retObj instanceof SoapFault){
			org.ksoap2.SoapFault sf = (SoapFault)soapEnvelope.bodyIn; 
				
				Exception ex = new Exception(sf.faultstring);
				if (this.eventHandler != null)
				{
					this.eventHandler.Wsdl2CodeFinishedWithException(ex);				
				}	
			
			}
			else
			{			
				SoapObject result = (SoapObject)retObj;
				if(result.getPropertyCount() > 0)

				{

					Object obj = (Object)result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					
					// The first child of the response element is wrapped in the result type.
					return new WSUltimaVideoconferenzaUtenteEsito(j);
				}
			}
					
		} catch (Exception e) {
		  		if (this.eventHandler != null)
				{
				  this.eventHandler.Wsdl2CodeFinishedWithException(e);				
				}
				e.printStackTrace();
		}
		// Reached after a fault, an exception or an empty response body.
		return null;
	   	

		}
}
