package app.net.http;

/**
 * A request is given either as host plus request or as one s5.h_2.
 */
public interface HttpClient {

    n5.p_2 execute(n5.k_2 httphost, n5.n_2 httprequest);

    n5.p_2 execute(n5.k_2 httphost, n5.n_2 httprequest, Q5.e httpcontext);

    n5.p_2 execute(s5.h_2 httpuriRequest);

    n5.p_2 execute(s5.h_2 httpuriRequest, Q5.e httpcontext);

    y5.b_2 getConnectionManager() ;

    O5.c getParams() ;

    /**
     * Handler overloads return Object, so callers must cast the result.
     */
    Object execute(n5.k_2 httphost, n5.n_2 httprequest,
                          ResponseHandler responsehandler);

    Object execute(s5.h_2 httpuriRequest,
                          ResponseHandler responsehandler);

    Object execute(n5.k_2 httphost, n5.n_2 httprequest, ResponseHandler responsehandler, Q5.e httpcontext);

    Object execute(s5.h_2 httpuriRequest, ResponseHandler responsehandler, Q5.e httpcontext);

}
