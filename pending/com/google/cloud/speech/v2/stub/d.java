package com.google.cloud.speech.v2.stub;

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
public final class d
    implements FieldsExtractor, OperationSnapshotFactory {
  /**
   * Chooses the handler for both interfaces. It is assigned only in the constructor and stays
   * fixed for the life of the instance.
   */
  public final int a;

  public d(int caseIndex) {
    this.a = caseIndex;
  }

  /**
   * Only indices 3, 8 and 12 are listed. All others build the snapshot from a
   * DeleteRecognizerRequest and an Operation, and either cast can throw ClassCastException.
   */
  @Override
  public OperationSnapshot create(Object request, Object httpResponse) {
    switch (a) {
      case 3:
        return HttpJsonSpeechStub.d2((UpdatePhraseSetRequest) request, (Operation) httpResponse);
      case 8:
        return HttpJsonSpeechStub.Q1((DeletePhraseSetRequest) request, (Operation) httpResponse);
      case 12:
        return HttpJsonSpeechStub.t1((UndeletePhraseSetRequest) request, (Operation) httpResponse);
      default:
        return HttpJsonSpeechStub.o2((DeleteRecognizerRequest) request, (Operation) httpResponse);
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
    switch (a) {
      case 0:
        return HttpJsonSpeechStub.S0((UpdatePhraseSetRequest) request);
      case 1:
        return HttpJsonSpeechStub.r1((UpdatePhraseSetRequest) request);
      case 2:
        return HttpJsonSpeechStub.R0((ListRecognizersRequest) request);
      case 4:
        return HttpJsonSpeechStub.n0((DeletePhraseSetRequest) request);
      case 5:
        return HttpJsonSpeechStub.q1((DeletePhraseSetRequest) request);
      case 6:
        return HttpJsonSpeechStub.j2((DeleteRecognizerRequest) request);
      case 7:
        return HttpJsonSpeechStub.s1((DeletePhraseSetRequest) request);
      case 9:
        return HttpJsonSpeechStub.c2((UndeletePhraseSetRequest) request);
      case 10:
        return HttpJsonSpeechStub.m1((UndeletePhraseSetRequest) request);
      case 11:
        return HttpJsonSpeechStub.o1((UndeletePhraseSetRequest) request);
      case 13:
        return HttpJsonSpeechStub.W1((ListLocationsRequest) request);
      case 14:
        return HttpJsonSpeechStub.q2((GetRecognizerRequest) request);
      case 15:
        return HttpJsonSpeechStub.W0((ListLocationsRequest) request);
      case 16:
        return HttpJsonSpeechStub.O0((ListLocationsRequest) request);
      case 17:
        return HttpJsonSpeechStub.v1((DeleteRecognizerRequest) request);
      case 18:
        return HttpJsonSpeechStub.R1((GetLocationRequest) request);
      case 19:
        return HttpJsonSpeechStub.n1((GetLocationRequest) request);
      case 20:
        return HttpJsonSpeechStub.p1((GetLocationRequest) request);
      case 21:
        return HttpJsonSpeechStub.L0((GetRecognizerRequest) request);
      case 22:
        return HttpJsonSpeechStub.U1((GetRecognizerRequest) request);
      case 24:
        return HttpJsonSpeechStub.B0((UndeleteRecognizerRequest) request);
      case 25:
        return HttpJsonEndpointServiceStub.P0((CreateEndpointRequest) request);
      case 26:
        return HttpJsonEndpointServiceStub.l1((UpdateEndpointRequest) request);
      case 27:
        return HttpJsonEndpointServiceStub.O0((UpdateEndpointRequest) request);
      case 28:
        return HttpJsonEndpointServiceStub.H0((UpdateEndpointRequest) request);
      default:
        return HttpJsonEndpointServiceStub.m0((DeleteEndpointRequest) request);
    }
  }
}
