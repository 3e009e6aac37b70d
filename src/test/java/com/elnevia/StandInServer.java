/*
 * Launches a Java source file as a separate JVM process with a port argument. A daemon thread
 * collects the process's merged stdout and stderr lines into a queue, and the port is taken from
 * the last word of the first line. Tests read later lines with nextLine and end the process with
 * close.
 */
package com.elnevia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts a stand-in server of stubs/ as README says, on a free port, and reads what it prints.
 */
public class StandInServer implements AutoCloseable {
	public final int port;
	private final Process process;
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
	
	public StandInServer(String source) throws IOException, InterruptedException {
		this(source, 0);
	}
	
	/**
	 * On the given port, 0 for a free one.
	 */
	public StandInServer(String source, int port) throws IOException, InterruptedException {
		// Runs the source file directly with the current JVM's java launcher, passing the port as
		// its only argument; merging stderr keeps errors in the same queue.
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", source, String.valueOf(port))
				.redirectErrorStream(true).start();
		BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = output.readLine()) != null; ) {
					lines.add(line);
				}
			} catch (IOException e) {
				// the server has stopped
			}
		});
		// A daemon reader does not keep the JVM alive if close is never called.
		reader.setDaemon(true);
		reader.start();
		// Waits up to 60 seconds for the first line. If none comes, listening is null and the next
		// line throws NullPointerException; if the last word is not a number, parseInt throws.
		String listening = nextLine();
		this.port = Integer.parseInt(listening.substring(listening.lastIndexOf(' ') + 1));
	}
	
	/**
	 * The next line that the server prints, or null if none comes within 60 seconds.
	 */
	public String nextLine() throws InterruptedException {
		return lines.poll(60, TimeUnit.SECONDS);
	}
	
	@Override
	public void close() {
		process.destroy();
		// Waits for the exit so that the process has ended before close returns.
		process.onExit().join();
	}
}
