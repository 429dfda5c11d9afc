package app.net.http;

public interface ResponseExecutor {

    /**
     * Takes the same host, request and context as HttpClient.execute.
     */
    n5.p_2 execute(n5.k_2 host, n5.n_2 request, Q5.e context);

}
