/*
 * Builds the REST callables for the Speech stub by handing each kind of call (unary, paged,
 * batching, server-streaming) straight to gax's HttpJsonCallableFactory helpers. Long-running
 * calls get extra wiring. The first request goes out as a plain unary call returning an Operation.
 * The factory on the method descriptor turns that result into an OperationSnapshot, and polling
 * goes through the long-running client of the given OperationsStub.
 */
package com.google.cloud.speech.v2.stub;

import com.google.api.gax.httpjson.HttpJsonCallSettings;
import com.google.api.gax.httpjson.HttpJsonCallableFactory;
import com.google.api.gax.httpjson.HttpJsonOperationSnapshotCallable;
import com.google.api.gax.httpjson.HttpJsonStubCallableFactory;
import com.google.api.gax.rpc.BatchingCallSettings;
import com.google.api.gax.rpc.ClientContext;
import com.google.api.gax.rpc.OperationCallSettings;
import com.google.api.gax.rpc.OperationCallable;
import com.google.api.gax.rpc.PagedCallSettings;
import com.google.api.gax.rpc.ServerStreamingCallSettings;
import com.google.api.gax.rpc.ServerStreamingCallable;
import com.google.api.gax.rpc.UnaryCallSettings;
import com.google.api.gax.rpc.UnaryCallable;
import com.google.longrunning.Operation;

/** REST callable factory implementation for the Speech service API. */
public class HttpJsonSpeechCallableFactory
    implements HttpJsonStubCallableFactory<
        Operation, com.google.api.gax.httpjson.longrunning.stub.OperationsStub> {

  /**
   * Operation is fixed as the wire response type, so this fits only methods whose REST call
   * returns an Operation.
   */
  @Override
  public <RequestT, ResponseT, MetadataT>
      OperationCallable<RequestT, ResponseT, MetadataT> createOperationCallable(
          HttpJsonCallSettings<RequestT, Operation> httpJsonCallSettings,
          OperationCallSettings<RequestT, ResponseT, MetadataT> operationCallSettings,
          ClientContext clientContext,
          com.google.api.gax.httpjson.longrunning.stub.OperationsStub operationsStub) {
    // Uses the initial-call settings, not the polling ones, so retries and timeouts here apply to
    // starting the operation.
    UnaryCallable<RequestT, Operation> innerCallable =
        HttpJsonCallableFactory.createBaseUnaryCallable(
            httpJsonCallSettings, operationCallSettings.getInitialCallSettings(), clientContext);
    // Wraps the unary call so that each Operation response is converted by the descriptor's
    // OperationSnapshotFactory, the interface the dispatchers in this package implement.
    HttpJsonOperationSnapshotCallable<RequestT, Operation> httpJsonOperationSnapshotCallable =
        new HttpJsonOperationSnapshotCallable<RequestT, Operation>(
            innerCallable,
            httpJsonCallSettings.getMethodDescriptor().getOperationSnapshotFactory());
    // Joins the snapshot callable with the long-running client, which polls the operation after it
    // starts.
    return HttpJsonCallableFactory.createOperationCallable(
        operationCallSettings,
        clientContext,
        operationsStub.longRunningClient(),
        httpJsonOperationSnapshotCallable);
  }

  /**
   * A pass-through, as are the paged, unary and server-streaming methods below; nothing
   * Speech-specific is added.
   */
  @Override
  public <RequestT, ResponseT> UnaryCallable<RequestT, ResponseT> createBatchingCallable(
      HttpJsonCallSettings<RequestT, ResponseT> httpJsonCallSettings,
      BatchingCallSettings<RequestT, ResponseT> callSettings,
      ClientContext clientContext) {
    return HttpJsonCallableFactory.createBatchingCallable(
        httpJsonCallSettings, callSettings, clientContext);
  }

  @Override
  public <RequestT, ResponseT, PagedListResponseT>
      UnaryCallable<RequestT, PagedListResponseT> createPagedCallable(
          HttpJsonCallSettings<RequestT, ResponseT> httpJsonCallSettings,
          PagedCallSettings<RequestT, ResponseT, PagedListResponseT> pagedCallSettings,
          ClientContext clientContext) {
    return HttpJsonCallableFactory.createPagedCallable(
        httpJsonCallSettings, pagedCallSettings, clientContext);
  }

  @Override
  public <RequestT, ResponseT> UnaryCallable<RequestT, ResponseT> createUnaryCallable(
      HttpJsonCallSettings<RequestT, ResponseT> httpJsonCallSettings,
      UnaryCallSettings<RequestT, ResponseT> callSettings,
      ClientContext clientContext) {
    return HttpJsonCallableFactory.createUnaryCallable(
        httpJsonCallSettings, callSettings, clientContext);
  }

  @Override
  public <RequestT, ResponseT>
      ServerStreamingCallable<RequestT, ResponseT> createServerStreamingCallable(
          HttpJsonCallSettings<RequestT, ResponseT> httpJsonCallSettings,
          ServerStreamingCallSettings<RequestT, ResponseT> callSettings,
          ClientContext clientContext) {
    return HttpJsonCallableFactory.createServerStreamingCallable(
        httpJsonCallSettings, callSettings, clientContext);
  }
}
