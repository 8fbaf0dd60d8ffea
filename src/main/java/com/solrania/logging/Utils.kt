package com.solrania.logging

import android.content.Context
import android.net.wifi.WifiManager
import android.text.format.Formatter
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONException
import org.json.JSONObject

object Utils {

	/**
	 * @param json which needs to be checked
	 * @return Boolean stating whether the provided jsonString is a valid json or not
	 */
	fun isValidJson(json: String): Boolean {
		try {
			// JSONObject accepts only a JSON object, so a valid array or bare value also returns
			// false.
			JSONObject(json)
		} catch(e: JSONException) {
			return false
		}

		return true
	}

	/**
	 * Creates the okhttp logging interceptor and returns the client with the interceptor
	 *
	 * @return OkHttpClient
	 */
	val logHTTPClient: OkHttpClient
		get() {
			val loggingInterceptor = HttpLoggingInterceptor()
			if(ESLog.isDebuggable) {
				//Log Body and response in debug mode
				loggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
				// BODY overrides HEADERS. Outside debug builds the interceptor keeps its default
				// level and logs nothing.
				loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
			}
			val builder: OkHttpClient.Builder =
				OkHttpClient.Builder().readTimeout(
					120L,
					TimeUnit.SECONDS
				).connectTimeout(
					120L,
					TimeUnit.SECONDS
				).writeTimeout(120L, TimeUnit.SECONDS).addInterceptor { chain ->
					chain.proceed(chain.request())
				}

			//The logging interceptor only logs in debug mode, where it writes the complete
			// request and response body to the console
			builder.addInterceptor(loggingInterceptor)
			// The getter builds a new client on every access.
			return builder.build()
		}


	fun getDeviceIPAddress(context: Context) : String{

		val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
		// formatIpAddress takes an IPv4 int, so only IPv4 addresses are produced.
		val ip: String = Formatter.formatIpAddress(wm.connectionInfo.ipAddress)

		return ip
	}
}
