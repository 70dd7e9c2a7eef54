/*
 * A servlet filter that brackets each request with BEGIN and END lines on standard output. Both
 * lines are tagged with the handling thread's name, so output from concurrent requests can be told
 * apart. The BEGIN line carries the current time and the remote host, and the END line carries the
 * elapsed milliseconds.
 */
package com.quavera.weprom.impl.mysql;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestFilter implements Filter {

    private static final Log LOG = LogFactory.getLog(RequestFilter.class);
    private static final DateFormat dateFormat = 
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
    
    public RequestFilter() {
    }    

    public void init(FilterConfig filterConfig) throws ServletException {
    }    

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
    
        final String host = request.getRemoteHost();
        
        final String threadName = Thread.currentThread().getName();
        
        final String prefix = "====== [" + threadName + "] ";
        final String date;
        synchronized (dateFormat) {
            date = dateFormat.format(new Date());
        }

        System.out.println(prefix + "===============BEGIN===========[" + date + "]====[" + 
            host + "]==========");
        
        long start = System.currentTimeMillis();
        
        // The END line is printed only when the rest of the chain returns normally; an exception
        // thrown downstream skips it.
        chain.doFilter(request, response);
            
        long end = System.currentTimeMillis();
        
        System.out.println(prefix + "===============END=============[" + (end - start) + " ms]============================================");
    }
    
    @Override
    public void destroy() {
    }

}
