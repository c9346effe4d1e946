/*
 * Runs the signing service on an embedded Jetty server bound to the loopback host name. start()
 * maps Jersey's servlet container for the Resource class to every path, puts the CORS filter in
 * front of it, and returns the server already started. main picks the port and then blocks in
 * join() until the server stops.
 */
package com.dalsadex.pki.server;

import java.io.IOException;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;

/**
 * Starts the signing service on this computer: Resource on an embedded Jetty,
 * at http://localhost:PORT/signservice/..., the port from the system property
 * "signservice.port" or the first argument (default 8085).
 */
public class SignServiceServer {

    public static final int DEFAULT_PORT = 8085;

    public static Server start(int port) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // Binding to localhost keeps the port off other network interfaces.
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);

        ServletContextHandler context = new ServletContextHandler();
        DefaultResourceConfig config = new DefaultResourceConfig(Resource.class);
        // Turning WADL off stops Jersey from generating its application description.
        config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
        context.addServlet(new ServletHolder(new ServletContainer(config)), "/*");
        // The filter applies to REQUEST dispatches only, so forwards and includes skip these
        // headers.
        context.addFilter(new FilterHolder(new CorsFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        server.setHandler(context);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        // The property overrides 8085, and a first argument overrides both. A non-numeric argument
        // makes parseInt throw NumberFormatException.
        int port = Integer.getInteger("signservice.port", DEFAULT_PORT);
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        }
        Server server = start(port);
        System.out.println("Sign service listening on http://localhost:" + port + "/signservice/");
        server.join();
    }

    /** Web pages of other origins call the service from the browser. */
    static class CorsFilter implements Filter {

        public void init(FilterConfig config) {
        }

        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            HttpServletResponse res = (HttpServletResponse) response;
            // These headers are set before the chain runs, so the resource's own responses carry
            // them too.
            res.setHeader("Access-Control-Allow-Origin", "*");
            res.setHeader("Access-Control-Allow-Headers", "Content-Type");
            res.setHeader("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
            // A preflight request is answered 200 here with the headers above and never reaches
            // the resource.
            if ("OPTIONS".equals(((HttpServletRequest) request).getMethod())) {
                res.setStatus(HttpServletResponse.SC_OK);
                return;
            }
            chain.doFilter(request, response);
        }

        public void destroy() {
        }
    }
}
