/*
 * Wraps a single SLF4J logger bound to LogHelper. Each public method first runs the message
 * through String.format when arguments are given. It then passes the message through
 * getStackTrace, which, only when debug is enabled, prefixes the abbreviated caller class, method
 * and line.
 */
package com.mirotix.timetable.core.helper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogHelper {
    private final static Logger LOG = LoggerFactory.getLogger(LogHelper.class);

    public static  void info(String msg, Object... objs){
        // With no objs the message is not formatted, so a '%' in it is logged as written.
        msg = (objs.length > 0)?String.format(msg, objs):msg;
        LOG.info(getStackTrace(msg));
    }

    /**
     * Adds the caller prefix only when debug is enabled. Frame 2 skips this method and its public
     * wrapper, so it must be called straight from a public method here. For example,
     * com.mirotix.timetable.core.helper.UtilsHelper becomes c.m.t.c.h.UtilsHelper.
     */
    private static String getStackTrace(String msg){
        if(!LOG.isDebugEnabled()){
            return msg;
        }
        StackTraceElement s = new Throwable().getStackTrace()[2];
        String className = s.getClassName();
        String[] attrs = className.split("\\.");
        int length = attrs.length;
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<length;i++){
            if(sb.length()>0){
                sb.append(".");
            }
            // Every segment but the last is cut to its first letter, and the simple class name
            // stays whole.
            if(i!=length-1){
                sb.append(attrs[i].substring(0,1));
            }else{
                sb.append(attrs[i]);
            }
        }
        // The result looks like "c.m.t.c.h.UtilsHelper putSet 270 | msg".
        return String.format("%s %s %s | %s",sb.toString(),s.getMethodName(),s.getLineNumber(),msg);
    }
    public static  void debug(String msg, Object... objs){
        msg = (objs.length > 0)?String.format(msg, objs):msg;
        LOG.debug(getStackTrace(msg));
    }
    public static  boolean isDebugEnabled(){
        return LOG.isDebugEnabled();
    }

    public static  void error(String e) {
        LOG.error(getStackTrace(e));
    }
    public static  void error(Exception e) {
        // Logs the literal text "error" with the caller prefix, and passes the exception to SLF4J
        // so its stack trace is printed.
        LOG.error(getStackTrace("error"),e);
    }

    public static void error(String msg,Exception e) {
        LOG.error(getStackTrace(msg),e);
    }
}
