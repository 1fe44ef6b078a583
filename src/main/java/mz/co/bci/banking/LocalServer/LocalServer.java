/*
 * Runs an Android service that answers local HTTP requests with canned responses taken from the
 * app's bundled "wwwd" assets, using a NanoHTTPD server on PORT whose file root is a working
 * directory. serve logs the request and strips a trailing slash. It then rejects any URI whose
 * canonical path leaves the working directory, and routes GET to serveJsonGet and POST to
 * serveJsonPost, which map the URI to a message.pdf, message.png or message.json asset. When they
 * return null, or the method is neither, NanoHTTPD's own file serving from the working directory
 * answers instead. onStartCommand must settle workingPath before it constructs the server, and
 * onDestroy stops that server.
 */
package mz.co.bci.banking.LocalServer;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

public class LocalServer extends Service {

	private final String TAG="LocalServerService";
	/**
	 * onStartCommand may replace this with the app's private data directory when the folder cannot
	 * be created, so the server has to be built after that check.
	 */
	private   String workingPath = Environment.getExternalStorageDirectory() + "/wwwd";
	private final String assetsRootPath = "wwwd";
	private static int PORT = 9080;
	private MyHTTPD server;
	private static boolean runn;

	/**
	 * Tries bundled assets first and falls back to files under the working directory.
	 */
	private class MyHTTPD extends NanoHTTPD {
        public MyHTTPD() throws IOException {
            // The file root is fixed here, while isInsideWorkingPath rereads workingPath on every
            // call.
            super(PORT, new File(workingPath).getAbsoluteFile());
        }

		@Override
        public Response serve(String uri, String method, Properties header, Properties parms, Properties files, Map<String, String> map) {
			Log.i(TAG, "serve");

			// Print request details
			StringBuilder buf = new StringBuilder();
			for (Map.Entry<Object, Object> kv : header.entrySet()) {
				buf.append(kv.getKey() + " : " + kv.getValue() + "\n");
			}
			Log.i(TAG, "buf:\n" + buf);
			Log.d(TAG, "method:\n" + method);
			Log.d(TAG, "header:\n" + header);
			Log.d(TAG, "parms test:" + parms.getProperty("test"));  
			Log.d(TAG, "map:\n" + map);
			Log.d(TAG, "files:\n" + files);
			Log.d(TAG, "uri: " + uri);

			// Dropping one trailing slash makes "/a/b/" map to the same asset folder "wwwd/a/b" as
			// "/a/b".
			if (uri.endsWith("/")) 
				uri = uri.substring(0, uri.length()-1);

			if (null == uri) {
				Log.w(TAG, "uri null");
				uri = "";
			}

			if (null == method) {
				Log.w(TAG, "method null");
				method = "";
			}

			// Checked before any asset lookup, so a URI such as "/../x" gets 403 even though the
			// asset branches never read from workingPath.
			if (!isInsideWorkingPath(uri)) {
				Log.w(TAG, "uri outside of wwwd: " + uri);
				return new Response("403 Forbidden", "text/plain", "FORBIDDEN");
			}

			Response response = null;
			
			if (method.equalsIgnoreCase("GET")) {
				Log.v(TAG, "GET");
				response = serveJsonGet(uri, method, header, parms, files, map);
			} else if (method.equalsIgnoreCase("POST")) {
				Log.v(TAG, "POST");
				response = serveJsonPost(uri, method, header, parms, files, map);
			} else {
				Log.w(TAG, "unknown method:" + method);
			}

			// A null response means the asset could not be opened or the method was unknown.
			if (response == null){
				Log.d(TAG, "Cannot response get from asset, will try from wwwd" + uri);
				response = super.serve(uri, method, header, parms, files, map);				
			}

			return response;
		}
		
		/**
		 * Canonicalizes both the base and base+uri, which collapses ".." and resolves links, then
		 * accepts the target only if it equals the base or starts with base plus a separator. The
		 * separator stops "/../wwwdx/f", resolving to ".../wwwdx/f", from passing as inside
		 * ".../wwwd". An unresolvable path counts as outside.
		 */
		private boolean isInsideWorkingPath(String uri) {
			try {
				File base = new File(workingPath).getCanonicalFile();
				File target = new File(base, uri).getCanonicalFile();
				String basePath = base.getPath();
				String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
				return target.getPath().equals(basePath) || target.getPath().startsWith(prefix);
			} catch (IOException e) {
				Log.e(TAG, "Cannot resolve uri: " + uri, e);
				return false;
			}
		}

		/**
		 * Chooses the asset by URI prefix: the operproof and ccext prefixes give message.pdf, the
		 * campaign image prefix gives message.png, and anything else gives message.json, each
		 * inside a folder named by the URI. For example "/ebankingApps/pub/x" opens
		 * "wwwd/ebankingApps/pub/x/message.json". The open stream goes to Response unread, and any
		 * open failure returns null.
		 */
		private Response serveJsonGet(
				String uri, 
				String method, 
				Properties header, 
				Properties parms, 
				Properties files, 
				Map<String, String> map) {
			
			if (uri.startsWith("/ebankingApps/priv/operproof") 
					|| uri.startsWith("/ebankingApps/priv/ccext")) {
				final String assetFileName = assetsRootPath + uri + "/message.pdf";
				
				InputStream is;
				try {
					is = getResources().getAssets().open(assetFileName);
				} catch (Exception e) {
					Log.e(TAG, "Cannot get asset pdf: " + assetFileName, e );
					return null;
				}
				
				Response pdfRes = new Response("200 OK", "application/pdf; charset=utf-8", is); 
				return pdfRes;
			}				

			if (uri.startsWith("/ebankingApps/pub/gen/campaign/img")) {
				final String assetFileName = assetsRootPath + uri + "/message.png";
				
				InputStream is;
				try {
					is = getResources().getAssets().open(assetFileName);
				} catch (Exception e) {
					Log.e(TAG, "Cannot get png file", e );
					return null;
				}
				
				Response pdfRes = new Response("200 OK", "image/png", is); 
				return pdfRes;				
			} else {
				final String assetFileName = assetsRootPath + uri + "/message.json";
				
				InputStream is;
				try {
					is = getResources().getAssets().open(assetFileName);
				} catch (Exception e) {
					Log.e(TAG, "Cannot get json file", e );
					return null;
				}
				
				Response jsonRes = new Response("200 OK", "application/json; charset=utf-8", is); 
				return jsonRes;				
			}
		}
		
		/**
		 * Only the operproof prefix gets a PDF here; ccext falls through to the JSON branch. JSON
		 * is read fully into a String so it can be logged before sending.
		 */
		private Response serveJsonPost(
				String uri, 
				String method, 
				Properties header, 
				Properties parms, 
				Properties files, 
				Map<String, String> map) {
			
			// The PDF branch overwrites this, so the error log names the file actually tried.
			String assetFileName = assetsRootPath + uri + "/message.json";
			
			if (uri.startsWith("/ebankingApps/priv/operproof")) {
				try {
					assetFileName = assetsRootPath + uri + "/message.pdf";
					// Open PDF contents as stream
					InputStream is = getResources().getAssets().open(assetFileName);

					Log.v(TAG, "serveJsonPost, pdf=" + assetFileName);

					Response pdfRes = new Response("200 OK", "application/pdf; charset=utf-8", is); 

					return pdfRes;
				} catch (Exception e) {
					Log.e(TAG, "Error generating json response:" + assetFileName, e );
					return null;
				}
			} else {				
				try {
					// Open JSON contents as stream
					InputStream is = getResources().getAssets().open(assetFileName);
					// Convert it to a String
					String jsonText = convertInputStreamToString(is);

					Log.v(TAG, "serveJsonPost, jsonText=" + jsonText);

					Response jsonRes = new Response("200 OK", "application/json; charset=utf-8", jsonText); 

					return jsonRes;
				} catch (Exception e) {
					Log.e(TAG, "Error generating json response:" + assetFileName, e );
					return null;
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.d(TAG, "onBind");		
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		File wwwd = new File(workingPath);
		
		// The mkdirs result is ignored; exists() is checked again to decide on the fallback.
		if(!wwwd.exists()){
			Log.i(TAG, "wwwd not exists");
				wwwd.mkdirs();
				if(!wwwd.exists()){
					workingPath = "/data/data/" + getPackageName() + "/";
					Log.w(TAG, "wwwd cannot be created, switching to: " + workingPath);
				}			
		}else{			
			Log.i(TAG, "wwwd folder exist");
		}
		try {
			// On IOException the field keeps its previous value, null on a first start, which
			// onDestroy checks for.
			server = new MyHTTPD();
		} catch (IOException ioe) {
			Log.e(TAG, "onStartCommand, IOException: " + ioe);
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}    

	@Override  
	public void onDestroy() {  
		Log.d(TAG, "onDestroy");		
		runn = false;
		if (server != null){
			server.stop();
		}
		super.onDestroy();  
	}

	/**
	 * Recursively copies the asset path source to path+source. An empty list() is taken as a file
	 * and handed to copyFile; otherwise the directory is created and each child is visited as
	 * "source/child". Because path is concatenated directly, it needs a trailing separator: path
	 * "/x/" with source "wwwd/a.json" writes "/x/wwwd/a.json".
	 */
	private void copyFileOrDir(String path, String source) {
    	AssetManager assetManager = this.getAssets();
        String assets[] = null;
        try {
            assets = assetManager.list(source);
            if (assets.length == 0) {
                copyFile(path, source);
            } else {
            	
            	String fullPath = path + source;
            	File dir = new File(fullPath);
            	
                if (!dir.exists()){
                    dir.mkdirs();
                    Log.w(TAG, "dir was created? : " + dir.exists());
                }
                
                for (int i = 0; i < assets.length; ++i) {
                    copyFileOrDir(path, source + "/" + assets[i]);
                }
            }
        } catch (IOException ioe) {
            Log.e(TAG, "I/O Exception", ioe);
        }
    }
	/**
	 * Copies one asset in 1 KB chunks to path+filename, so the parent directory must already
	 * exist, as copyFileOrDir ensures. Errors are logged and not rethrown.
	 */
	private void copyFile(String path, String filename) {
    	AssetManager assetManager = this.getAssets();
         
        InputStream in = null;
        OutputStream out = null;
        
        try {
            in = assetManager.open(filename);
            String fullPath = path + filename;
            out = new FileOutputStream(fullPath);
           
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
              out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;           
        } catch(Exception e) {
            Log.e(TAG, "copyFile, Exception: " + e.getMessage());
        }    
       
    } 
	
	/**
	 * Reads the whole stream in 4096-char chunks with the platform default charset. The reader is
	 * closed in finally, and an IOException yields "".
	 */
	public String convertInputStreamToString (InputStream inputStream){
		BufferedReader bufferedReader = null;
	    try {
	        bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
	        StringWriter writer = new StringWriter();
	        char[]	charbuf= new char[4096];
	        int l;
	        while(-1 != (l=bufferedReader.read(charbuf)))
	        {
	            writer.write(charbuf, 0, l);
	        }
	        return writer.toString();
	    } catch (FileNotFoundException e) {
	        Log.e(TAG, "File not found: ", e);
	    } catch (IOException e) {
	        Log.e(TAG, "IO Error: ", e);
	    } finally {
	        if (bufferedReader != null){
	            try {
	                bufferedReader.close();
	            } catch (IOException e) {
	                Log.e(TAG, "Error closing file buffer reader: ", e);
	            }
	        }
	    }
	    return "";
	}
}
