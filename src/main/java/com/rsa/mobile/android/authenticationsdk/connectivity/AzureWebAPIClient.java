/*
 * Reports an authentication outcome to a web API whose address is a base URL followed by
 * "/api/update?". Each of the four overloads wraps one request in a FutureTask, starts it on its
 * own single-thread executor and returns the task, so the caller gets the Boolean result by
 * calling get(), which blocks. The GET variants put the values in the query string, and the POST
 * variants send them as request headers with no body. Every attempt sends the request, reads the
 * whole response and logs it. The result is true on the first fully read response and false once
 * every attempt has thrown.
 */
package com.rsa.mobile.android.authenticationsdk.connectivity;

import android.util.Log;

import com.rsa.mobile.android.authenticationsdk.log.RsaLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class AzureWebAPIClient {
	/**
	 * Holds the base URL plus the update path and the "?" separator, so query parameters are
	 * appended directly. The POST variants use it unchanged, so their URL ends in an empty query.
	 */
	private String authenticationResultAPIURL;
	private static final String WEB_API_UPDATE_URL_POSTFIX = "/api/update?";
	private static final String TAG =  AzureWebAPIClient.class.getSimpleName();

	public static final String EXTRA_AZURE_URL = "extra_azure_url";

	public AzureWebAPIClient(String azureURL) {
		this.authenticationResultAPIURL = azureURL + WEB_API_UPDATE_URL_POSTFIX;
	}

	// Sends the status as GET query parameters
	public FutureTask<Boolean> updateAuthenticationStatus(final String transactionId, final String authenticationStatus) {

		FutureTask<Boolean> authenticationResultsUpdaterFutureTask = new FutureTask<Boolean>(
				new Callable<Boolean>() {

					@Override
					public Boolean call() throws Exception {

						// authenticationStatus is not URL-encoded, unlike transactionId, so it
						// must already be safe to place in a query string.
						String urlParameters = "authenticate=" + authenticationStatus;
						// Encoding turns "a b&c" into "a+b%26c". This runs outside the retry loop,
						// so an exception here, such as one from a null transactionId, escapes
						// call() and surfaces from FutureTask.get() as an ExecutionException.
						urlParameters += "&transactionId=" + URLEncoder.encode(transactionId, "UTF-8");
						String finalUrl = authenticationResultAPIURL + urlParameters;
						// The attempts run back to back with no delay between them.
						final int CONNECTION_ATTEMPTS = 3;

						for (int i = 0; i < CONNECTION_ATTEMPTS; i++) {
							try {
								// Creating new connection
								URL obj = new URL(finalUrl);
								HttpURLConnection con = (HttpURLConnection) obj.openConnection();

								BufferedReader in = null;
								StringBuffer response = new StringBuffer();
								try {
									// Preparing connection
									con.setRequestMethod("GET");
									// getResponseCode() sends the request, so the log line after
									// it runs once the response has arrived. For a status of 400
									// or above, getInputStream() throws an IOException, which the
									// catch below counts as a failed attempt.
									int responseCode = con.getResponseCode();
									RsaLog.i(TAG, "Sending 'GET' request to URL : " + obj);
									RsaLog.i(TAG, "Response Code : " + responseCode);

									// Reading
									in = new BufferedReader(new InputStreamReader(
											con.getInputStream()));
									String inputLine;
									while ((inputLine = in.readLine()) != null) {
										response.append(inputLine);
									}
								} finally {
									// Closing the reader and disconnecting happen even when
									// reading fails, so each retry starts with a fresh connection.
									if (in != null) {
										in.close();
									}
									con.disconnect();
								}
								RsaLog.i(TAG, response.toString());

								if (i > 210) {
									return false;
								}
								// Success means only that the body was read. Neither its content
								// nor the response code is checked.
								return true;

							} catch (Exception e) {
								// Any exception from this attempt, including a malformed URL, is
								// logged and the loop moves on to the next attempt.
								android.util.Log.i(TAG, e.getMessage());
							}
						}
						return false;
					}
				});

		// A new pool per call means concurrent updates run in parallel. shutdown() lets the
		// submitted task finish and then lets the thread exit.
		ExecutorService executor = Executors.newFixedThreadPool(1);
		executor.execute(authenticationResultsUpdaterFutureTask);
		executor.shutdown();
		// The returned task may still be running, and get() waits for it.
		return authenticationResultsUpdaterFutureTask;
	}

	// Sends the status as POST request headers, single attempt
	public FutureTask<Boolean> updateAuthenticationStatus(final String transactionId,
			final String authenticationStatus, final String tenantId, final String clientAccessKey) {

		FutureTask<Boolean> authenticationResultsUpdaterFutureTask = new FutureTask<Boolean>(
				new Callable<Boolean>() {

					@Override
					public Boolean call() throws Exception {

						// The values travel as headers, so nothing is added to the URL.
						String finalUrl = authenticationResultAPIURL;
						// This variant makes a single attempt, so any exception returns false
						// right away.
						final int CONNECTION_ATTEMPTS = 1;

						for (int i = 0; i < CONNECTION_ATTEMPTS; i++) {
							try {
								// Creating new connection
								RsaLog.i(TAG, "Sending started : " + finalUrl);
								URL obj = new URL(finalUrl);
								HttpURLConnection con = (HttpURLConnection) obj.openConnection();

								// Preparing connection
								con.setRequestMethod("POST");
								// Header values are sent as given, without encoding.
								con.setRequestProperty("client_access_key", clientAccessKey);
								con.setRequestProperty("authenticate", authenticationStatus);
								con.setRequestProperty("transactionId", transactionId);
								con.setRequestProperty("tenantId", tenantId);
								con.setRequestProperty("User-Agent", "Mozilla/5.0");
								con.setRequestProperty("Content-Type", "application/json");
								// Nothing is written to the output stream, so the POST has an
								// empty body.
								con.setDoOutput(true);
								BufferedReader in = null;
								StringBuffer response = new StringBuffer();
								try {
									// The request is sent here. An error status makes
									// getInputStream() below throw, and with one attempt the
									// result is false.
									int responseCode = con.getResponseCode();
									RsaLog.i(TAG, "Response Code : " + responseCode);

									// Reading
									in = new BufferedReader(new InputStreamReader(
											con.getInputStream()));
									String inputLine;
									while ((inputLine = in.readLine()) != null) {
										response.append(inputLine);
									}
								} finally {
									if (in != null) {
										in.close();
									}
									con.disconnect();
								}
								RsaLog.i(TAG, response.toString());

								if (i > 210) {
									return false;
								}
								return true;

							} catch (Exception e) {
								android.util.Log.i(TAG, e.getMessage());
							}
						}
						return false;
					}
				});

		ExecutorService executor = Executors.newFixedThreadPool(1);
		executor.execute(authenticationResultsUpdaterFutureTask);
		executor.shutdown();
		return authenticationResultsUpdaterFutureTask;
	}


	// Sends the status and transaction signature as GET query parameters
	public FutureTask<Boolean> updateAuthenticationStatus(final String transactionId, final String signature, final String bioValidation,
														  final String authenticationStatus, final String approved) {

		FutureTask<Boolean> authenticationResultsUpdaterFutureTask = new FutureTask<Boolean>(
				new Callable<Boolean>() {

					@Override
					public Boolean call() throws Exception {

						// Only transactionId and signature are URL-encoded. authenticationStatus,
						// bioValidation and approved are appended as they are.
						String urlParameters = "authenticate=" + authenticationStatus;
						urlParameters += "&transactionId=" + URLEncoder.encode(transactionId, "UTF-8");
						urlParameters += "&trxSignature=" + URLEncoder.encode(signature, "UTF-8");
						urlParameters += "&bioValidation=" + bioValidation;
						urlParameters += "&approved=" + approved;
						String finalUrl = authenticationResultAPIURL + urlParameters;
						// Three attempts, as in the first GET variant. A failed read or a status
						// of 400 or above leads to another try.
						final int CONNECTION_ATTEMPTS = 3;

						for (int i = 0; i < CONNECTION_ATTEMPTS; i++) {
							try {
								// Creating new connection
								URL obj = new URL(finalUrl);
								HttpURLConnection con = (HttpURLConnection) obj.openConnection();

								BufferedReader in = null;
								StringBuffer response = new StringBuffer();
								try {
									// Preparing connection
									con.setRequestMethod("GET");
									int responseCode = con.getResponseCode();
									Log.i(TAG, "Sending 'GET' request to URL : " + obj);
									Log.i(TAG, "Response Code : " + responseCode);

									// Reading
									in = new BufferedReader(new InputStreamReader(
											con.getInputStream()));
									String inputLine;
									while ((inputLine = in.readLine()) != null) {
										response.append(inputLine);
									}
								} finally {
									if (in != null) {
										in.close();
									}
									con.disconnect();
								}
								Log.i(TAG, response.toString());

								if (i > 210) {
									return false;
								}
								return true;

							} catch (Exception e) {
								android.util.Log.i(TAG, e.getMessage());
							}
						}
						return false;
					}
				});

		ExecutorService executor = Executors.newFixedThreadPool(1);
		executor.execute(authenticationResultsUpdaterFutureTask);
		executor.shutdown();
		return authenticationResultsUpdaterFutureTask;
	}
	// Sends the status and transaction signature as POST request headers
	public FutureTask<Boolean> updateAuthenticationStatus(final String transactionId, final String signature, final String bioValidation,
														  final String authenticationStatus, final String approved, final String tenantId, final String clientAccessKey) {

		FutureTask<Boolean> authenticationResultsUpdaterFutureTask = new FutureTask<Boolean>(
				new Callable<Boolean>() {

					@Override
					public Boolean call() throws Exception {

						// All of the data goes into headers below, so the URL stays the bare
						// update address.
						String finalUrl = authenticationResultAPIURL;
						RsaLog.i(TAG, "Sending started  For New: " + finalUrl);
						// Unlike the other POST variant, this one retries up to three times.
						final int CONNECTION_ATTEMPTS = 3;

						for (int i = 0; i < CONNECTION_ATTEMPTS; i++) {
							try {
								// Creating new connection
								URL obj = new URL(finalUrl);
								HttpURLConnection con = (HttpURLConnection) obj.openConnection();

								// Preparing connection
								con.setRequestMethod("POST");
								// Every attempt builds a new connection and sets all the headers
								// again.
								con.setRequestProperty("client_access_key", clientAccessKey);
								con.setRequestProperty("authenticate", authenticationStatus);
								con.setRequestProperty("transactionId", transactionId);
								con.setRequestProperty("trxSignature", signature);
								con.setRequestProperty("transactionId", transactionId);
								con.setRequestProperty("bioValidation", bioValidation);
								con.setRequestProperty("approved", approved);
								con.setRequestProperty("tenantId", tenantId);
								con.setRequestProperty("User-Agent", "Mozilla/5.0");
								con.setRequestProperty("Content-Type", "application/json");
								con.setDoOutput(true);

								BufferedReader in = null;
								StringBuffer response = new StringBuffer();
								try {
									// The response code is read before anything is logged, so the
									// log lines appear only after the server has answered.
									int responseCode = con.getResponseCode();
									Log.i(TAG, "Sending 'POST' request");
									Log.i(TAG, "Response Code : " + responseCode);

									// Reading
									in = new BufferedReader(new InputStreamReader(
											con.getInputStream()));
									String inputLine;
									while ((inputLine = in.readLine()) != null) {
										response.append(inputLine);
									}
								} finally {
									if (in != null) {
										in.close();
									}
									con.disconnect();
								}
								Log.i(TAG, response.toString());

								if (i > 210) {
									return false;
								}
								return true;

							} catch (Exception e) {
								android.util.Log.i(TAG, e.getMessage());
							}
						}
						return false;
					}
				});

		ExecutorService executor = Executors.newFixedThreadPool(1);
		executor.execute(authenticationResultsUpdaterFutureTask);
		executor.shutdown();
		return authenticationResultsUpdaterFutureTask;
	}
}
