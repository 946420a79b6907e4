package services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for Dropbox's content API server, which can't be reached here: it serves
 * /2/files/upload and /2/files/download on 127.0.0.1, keeping the files in one folder. As
 * Dropbox does, it answers 401 without a bearer token and 409 for a file it does not hold.
 */
public class DropBoxServer
{
	private final HttpServer	server;

	public DropBoxServer(int port, final File folder) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/2/files/", (HttpExchange exchange) ->
		{
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			String argument = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
			byte[] reply = "{}".getBytes();
			int status = 200;

			try (InputStream input = exchange.getRequestBody())
			{
				if ((auth == null) || !auth.startsWith("Bearer ") || (auth.length() <= 7))
				{
					status = 401;
					reply = "{\"error_summary\": \"invalid_access_token/\"}".getBytes();
				}
				else
				{
					File file = new File(folder, new File(new JSONObject(argument).getString("path")).getName());

					if (exchange.getRequestURI().getPath().endsWith("/upload"))
						Files.write(file.toPath(), input.readAllBytes());
					else if (file.isFile())
						reply = Files.readAllBytes(file.toPath());
					else
					{
						status = 409;
						reply = "{\"error_summary\": \"path/not_found/\"}".getBytes();
					}
				}
			} catch (JSONException | NullPointerException e)
			{
				status = 400;
				reply = ("Error in call: " + e).getBytes();
			}

			exchange.sendResponseHeaders(status, reply.length);

			try (OutputStream output = exchange.getResponseBody())
			{
				output.write(reply);
			}
		});
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}
}
