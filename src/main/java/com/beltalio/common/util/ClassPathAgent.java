package com.beltalio.common.util;

import java.lang.instrument.Instrumentation;

/**
 * Keeps the Instrumentation the JVM hands to this agent, so that Util can add jars to the system
 * class path on Java 9 and later. The jar names it as Launcher-Agent-Class (for java -jar) and as
 * Premain-Class (for -javaagent).
 */
public class ClassPathAgent {

	/**
	 * Stays null when the JVM started without this agent, so callers must check for null.
	 */
	private static Instrumentation instrumentation = null;

	/**
	 * Called before main when the jar is given with -javaagent.
	 */
	public static void premain(String args, Instrumentation inst) {
		instrumentation = inst;
	}

	/**
	 * Called when the agent is attached or started as Launcher-Agent-Class.
	 */
	public static void agentmain(String args, Instrumentation inst) {
		instrumentation = inst;
	}

	public static Instrumentation getInstrumentation() {
		return instrumentation;
	}
}
