/*
 * Wraps one SOAP call. DoTransferAsync posts the started callback to the main looper and runs
 * DoTransfer on a new thread. It then posts a single runnable that reports either the result or
 * the exception, and then the end. DoTransfer builds the envelope, sends it, and reads the whole
 * answer before parsing. It then looks first for a SOAP fault, then checks the HTTP status, and
 * finally extracts DoTransferResult.
 */
package com.mivivik.retailpay.service.quickteller;

import android.os.Handler;
import android.os.Looper;

import com.mivivik.retailpay.singletons.Globals;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * SOAP 1.1 client of the QuickTeller operation DoTransfer. The request runs on a background thread;
 * the callbacks run on the main thread: started, then finished with the text of DoTransferResult
 * (or finished with an exception), then ended. Settings.getQuickTellerUrl() replaces the address
 * given when it is set.
 */
public class QuickTellerService {

	/**
	 * Serves both as the XML namespace of the DoTransfer element and as the prefix of the
	 * SOAPAction header, so the two always agree.
	 */
	private static final String NAMESPACE = "http://services.interswitchng.com/";
	/**
	 * In milliseconds, applied separately to connecting and to reading, so one call can wait up to
	 * about two minutes.
	 */
	private static final int TIMEOUT = 60000;

	private final IWsdl2CodeEvents mEvents;
	private final String mUrl;

	/**
	 * The url is the fallback address, used only when the settings hold no QuickTeller URL at call
	 * time.
	 */
	public QuickTellerService(IWsdl2CodeEvents events, String url) {
		mEvents = events;
		mUrl = url;
	}

	/**
	 * The started callback is posted before the thread starts. Both posts go to the same
	 * main-thread queue, so started always runs before the finished and ended callbacks.
	 */
	public void DoTransferAsync(final String xml) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				mEvents.Wsdl2CodeStartedRequest();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				Exception error = null;
				try {
					result = DoTransfer(xml);
				} catch (Exception e) {
					error = e;
				}
				// Copied into final locals because the anonymous Runnable below can only capture
				// effectively final values.
				final String data = result;
				final Exception exception = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (exception == null) {
							mEvents.Wsdl2CodeFinished("DoTransfer", data);
						} else {
							mEvents.Wsdl2CodeFinishedWithException(exception);
						}
						// Runs after either outcome, so the ended callback fires exactly once per
						// call.
						mEvents.Wsdl2CodeEndedRequest();
					}
				});
			}
		}).start();
	}

	/**
	 * Sends one DoTransfer and returns the text of DoTransferResult, or null when the answer has
	 * none. A SOAP fault or an HTTP error throws with its fault string or status.
	 */
	private String DoTransfer(String xml) throws Exception {
		// Read on each call, so a change in the settings takes effect on the next transfer without
		// a new instance.
		String url = Globals.getSettings().getQuickTellerUrl();
		// The caller's XML is escaped and travels as text inside xmlParams. The ampersand is
		// replaced first so the entities added for the angle brackets are not escaped again; for
		// example, <a> becomes &lt;a&gt;.
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<DoTransfer xmlns=\"" + NAMESPACE + "\"><xmlParams>"
				+ xml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</xmlParams></DoTransfer></soap:Body></soap:Envelope>";
		HttpURLConnection connection = (HttpURLConnection) new URL(url != null ? url : mUrl).openConnection();
		byte[] answer;
		int status;
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + "DoTransfer\"");
			OutputStream out = connection.getOutputStream();
			out.write(envelope.getBytes(StandardCharsets.UTF_8));
			out.close();
			status = connection.getResponseCode();
			// Status 400 and above is read from the error stream, which can be null. In that case
			// the answer stays empty.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					bytes.write(buffer, 0, n);
				}
				in.close();
			}
			answer = bytes.toByteArray();
		} finally {
			connection.disconnect();
		}
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			// With entity references left unexpanded, entities in the answer are not replaced by
			// their content while parsing.
			document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer));
		} catch (Exception e) {
			// A body that will not parse is an error only on a success status. On an error status
			// the document stays null and the HTTP status exception below is thrown instead.
			if (status < 400) {
				throw e;
			}
		}
		// The fault is checked before the status, so a fault returned with status 500 reports its
		// fault string rather than just the HTTP code.
		Node fault = document != null ? document.getElementsByTagName("faultstring").item(0) : null;
		if (fault != null) {
			throw new Exception(fault.getTextContent());
		}
		if (status >= 400) {
			throw new Exception("HTTP " + status);
		}
		// The wildcard namespace matches DoTransferResult whatever namespace the service puts it
		// in.
		Node result = document.getElementsByTagNameNS("*", "DoTransferResult").item(0);
		return result != null ? result.getTextContent() : null;
	}
}
