/*
 * Maps one integer, fixed when the instance is built, to a single Speech or endpoint-service REST
 * method and one part of its request. One instance answers both gax callbacks: create wraps a
 * long-running Operation response in a snapshot, and extract reads the path parameters, query
 * parameters or body from a request. Each branch passes the stub's method descriptors and a method
 * name to StubMethodFields.of, then casts the untyped request and response to that method's types.
 * The final index is the only state, so repeated calls on one instance always take the same
 * branch.
 */
package com.google.cloud.speech.v2.stub;

import com.google.cloud.StubMethodFields;
import com.google.api.gax.httpjson.FieldsExtractor;
import com.google.api.gax.httpjson.OperationSnapshotFactory;
import com.google.api.gax.longrunning.OperationSnapshot;
import com.google.cloud.location.GetLocationRequest;
import com.google.cloud.location.ListLocationsRequest;
import com.google.cloud.speech.v2.DeletePhraseSetRequest;
import com.google.cloud.speech.v2.DeleteRecognizerRequest;
import com.google.cloud.speech.v2.GetRecognizerRequest;
import com.google.cloud.speech.v2.ListRecognizersRequest;
import com.google.cloud.speech.v2.UndeletePhraseSetRequest;
import com.google.cloud.speech.v2.UndeleteRecognizerRequest;
import com.google.cloud.speech.v2.UpdatePhraseSetRequest;
import com.google.cloud.vertexai.api.CreateEndpointRequest;
import com.google.cloud.vertexai.api.DeleteEndpointRequest;
import com.google.cloud.vertexai.api.UpdateEndpointRequest;
import com.google.cloud.vertexai.api.stub.HttpJsonEndpointServiceStub;
import com.google.longrunning.Operation;

/** Routes field extraction and operation snapshots to the stub handler chosen by the index given at construction. */
public final class PhraseSetFieldsDispatcher
    implements FieldsExtractor, OperationSnapshotFactory {
  /**
   * Chooses the handler for both interfaces. It is assigned only in the constructor and stays
   * fixed for the life of the instance.
   */
  public final int index;

  /**
   * No range check: any int is accepted, and a value with no matching case goes to that switch's
   * default branch instead of being rejected.
   */
  public PhraseSetFieldsDispatcher(int caseIndex) {
    this.index = caseIndex;
  }

  /**
   * Only indices 3, 8 and 12 are listed. All others build the snapshot from a
   * DeleteRecognizerRequest and an Operation, and either cast can throw ClassCastException.
   */
  @Override
  public OperationSnapshot create(Object request, Object httpResponse) {
    // StubMethodFields.of is called again on every call with the descriptor set and a method name,
    // and no result is kept in a field; the call target is evaluated before the casts, so that
    // lookup runs even when a cast then fails.
    switch (index) {
      case 3:
        // Uses the same method name as extract cases 0 and 1, but extract has no case 3, so an
        // instance built with 3 extracts through the DeleteEndpoint default.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdatePhraseSet").snapshot((UpdatePhraseSetRequest) request, (Operation) httpResponse);
      case 8:
        // Example: with index 8, passing an UndeletePhraseSetRequest throws ClassCastException at
        // the request cast. The path, query and body of this method are read by extract cases 4, 5
        // and 7.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "DeletePhraseSet").snapshot((DeletePhraseSetRequest) request, (Operation) httpResponse);
      case 12:
        // Extract cases 9, 10 and 11 read UndeletePhraseSet's path, query and body.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UndeletePhraseSet").snapshot((UndeletePhraseSetRequest) request, (Operation) httpResponse);
      default:
        // Covers every index except 3, 8 and 12, for example 0 or -1; with index 0 an
        // UpdatePhraseSetRequest fails the DeleteRecognizerRequest cast.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "DeleteRecognizer").snapshot((DeleteRecognizerRequest) request, (Operation) httpResponse);
    }
  }

  /**
   * Indices 3, 8, 12 and 23 have no case here. They reach the default branch together with every
   * index outside 0 to 28.
   */
  @Override
  public Object extract(Object request) {
    // Cases 25 to 28 and the default call HttpJsonEndpointServiceStub and cast to endpoint request
    // types, while lower cases take speech or location requests. The request passed in must match
    // whichever family its index selects.
    switch (index) {
      // Cases 0 and 1 read the query parameters and body of an UpdatePhraseSetRequest; no case
      // returns its path parameters.
      case 0:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdatePhraseSet").queryParams((UpdatePhraseSetRequest) request);
      case 1:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdatePhraseSet").body((UpdatePhraseSetRequest) request);
      case 2:
        // This is the only ListRecognizers entry, and it reads only the body.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListRecognizers").body((ListRecognizersRequest) request);
      case 4:
        // DeletePhraseSet uses 4, 5 and 7 for path, query and body, while case 6 switches to
        // DeleteRecognizer, so neighbouring numbers need not share a request type.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "DeletePhraseSet").pathParams((DeletePhraseSetRequest) request);
      case 5:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "DeletePhraseSet").queryParams((DeletePhraseSetRequest) request);
      case 6:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "DeleteRecognizer").queryParams((DeleteRecognizerRequest) request);
      case 7:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "DeletePhraseSet").body((DeletePhraseSetRequest) request);
      case 9:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UndeletePhraseSet").pathParams((UndeletePhraseSetRequest) request);
      case 10:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UndeletePhraseSet").queryParams((UndeletePhraseSetRequest) request);
      case 11:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UndeletePhraseSet").body((UndeletePhraseSetRequest) request);
      case 13:
        // Location requests use the Speech stub's descriptors: ListLocations takes 13, 15 and 16,
        // and GetLocation takes 18 to 20.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListLocations").pathParams((ListLocationsRequest) request);
      case 14:
        // GetRecognizer is spread across 14, 21 and 22 for path, query and body.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetRecognizer").pathParams((GetRecognizerRequest) request);
      case 15:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListLocations").queryParams((ListLocationsRequest) request);
      case 16:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListLocations").body((ListLocationsRequest) request);
      case 17:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "DeleteRecognizer").body((DeleteRecognizerRequest) request);
      case 18:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetLocation").pathParams((GetLocationRequest) request);
      case 19:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetLocation").queryParams((GetLocationRequest) request);
      case 20:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetLocation").body((GetLocationRequest) request);
      case 21:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetRecognizer").queryParams((GetRecognizerRequest) request);
      case 22:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetRecognizer").body((GetRecognizerRequest) request);
      case 24:
        // UndeleteRecognizer has only this body case in the switch.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UndeleteRecognizer").body((UndeleteRecognizerRequest) request);
      case 25:
        // From 25 onward the descriptors come from HttpJsonEndpointServiceStub; CreateEndpoint
        // gets only a path-parameter case.
        return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "CreateEndpoint").pathParams((CreateEndpointRequest) request);
      case 26:
        return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "UpdateEndpoint").pathParams((UpdateEndpointRequest) request);
      case 27:
        return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "UpdateEndpoint").queryParams((UpdateEndpointRequest) request);
      case 28:
        return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "UpdateEndpoint").body((UpdateEndpointRequest) request);
      default:
        // This is the only DeleteEndpoint entry, so whichever index leads here, the request must
        // be a DeleteEndpointRequest.
        return StubMethodFields.of(HttpJsonEndpointServiceStub.getMethodDescriptors(), "DeleteEndpoint").pathParams((DeleteEndpointRequest) request);
    }
  }
}
