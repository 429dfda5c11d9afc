package com.google.cloud.speech.v2.stub;

import com.google.api.gax.httpjson.FieldsExtractor;
import com.google.api.gax.httpjson.OperationSnapshotFactory;
import com.google.api.gax.longrunning.OperationSnapshot;
import com.google.cloud.speech.v2.CreatePhraseSetRequest;
import com.google.cloud.speech.v2.DeleteCustomClassRequest;
import com.google.cloud.speech.v2.DeleteRecognizerRequest;
import com.google.cloud.speech.v2.GetCustomClassRequest;
import com.google.cloud.speech.v2.GetPhraseSetRequest;
import com.google.cloud.speech.v2.ListPhraseSetsRequest;
import com.google.cloud.speech.v2.ListRecognizersRequest;
import com.google.cloud.speech.v2.UndeleteCustomClassRequest;
import com.google.cloud.speech.v2.UpdateCustomClassRequest;
import com.google.cloud.speech.v2.UpdatePhraseSetRequest;
import com.google.cloud.speech.v2.UpdateRecognizerRequest;
import com.google.longrunning.Operation;

/** Routes field extraction and operation snapshots to the stub handler chosen by the index given at construction. */
public final class c
    implements FieldsExtractor, OperationSnapshotFactory {
  /**
   * One index serves both snapshot creation and field extraction. It is fixed in the constructor
   * and never reassigned.
   */
  public final int a;

  public c(int caseIndex) {
    this.a = caseIndex;
  }

  /**
   * Indices 6, 11, 14 and 16 have their own branch. Any other index, including ones meant for
   * extract, casts the request to CreatePhraseSetRequest, and a mismatched type throws
   * ClassCastException.
   */
  @Override
  public OperationSnapshot create(Object request, Object httpResponse) {
    switch (a) {
      case 6:
        return HttpJsonSpeechStub.G1((UpdateCustomClassRequest) request, (Operation) httpResponse);
      case 11:
        return HttpJsonSpeechStub.w0((DeleteCustomClassRequest) request, (Operation) httpResponse);
      case 14:
        return HttpJsonSpeechStub.S1((UpdateRecognizerRequest) request, (Operation) httpResponse);
      case 16:
        return HttpJsonSpeechStub.f((UndeleteCustomClassRequest) request, (Operation) httpResponse);
      default:
        return HttpJsonSpeechStub.D1((CreatePhraseSetRequest) request, (Operation) httpResponse);
    }
  }

  /**
   * No case exists for 6, 11, 14, 16 or 21. Those indices, and any index outside 0 to 28, fall to
   * the default branch, which expects an UpdatePhraseSetRequest.
   */
  @Override
  public Object extract(Object request) {
    // Runs of neighbouring indices share one request type but reach different handlers. For
    // example, 7, 9 and 10 all take a DeleteCustomClassRequest, so swapping two such indices
    // changes the result with no cast failure to reveal it.
    switch (a) {
      case 0:
        return HttpJsonSpeechStub.M((GetCustomClassRequest) request);
      case 1:
        return HttpJsonSpeechStub.Y0((GetCustomClassRequest) request);
      case 2:
        return HttpJsonSpeechStub.h0((UpdateCustomClassRequest) request);
      case 3:
        return HttpJsonSpeechStub.c((UpdateRecognizerRequest) request);
      case 4:
        return HttpJsonSpeechStub.e((UpdateCustomClassRequest) request);
      case 5:
        return HttpJsonSpeechStub.P0((UpdateCustomClassRequest) request);
      case 7:
        return HttpJsonSpeechStub.J1((DeleteCustomClassRequest) request);
      case 8:
        return HttpJsonSpeechStub.Q((ListRecognizersRequest) request);
      case 9:
        return HttpJsonSpeechStub.n2((DeleteCustomClassRequest) request);
      case 10:
        return HttpJsonSpeechStub.i2((DeleteCustomClassRequest) request);
      case 12:
        return HttpJsonSpeechStub.B1((UndeleteCustomClassRequest) request);
      case 13:
        return HttpJsonSpeechStub.N1((UndeleteCustomClassRequest) request);
      case 15:
        return HttpJsonSpeechStub.X0((UndeleteCustomClassRequest) request);
      case 17:
        return HttpJsonSpeechStub.N0((CreatePhraseSetRequest) request);
      case 18:
        return HttpJsonSpeechStub.e2((CreatePhraseSetRequest) request);
      case 19:
        return HttpJsonSpeechStub.j0((CreatePhraseSetRequest) request);
      case 20:
        return HttpJsonSpeechStub.M1((ListRecognizersRequest) request);
      case 22:
        return HttpJsonSpeechStub.i((ListPhraseSetsRequest) request);
      case 23:
        return HttpJsonSpeechStub.F1((ListPhraseSetsRequest) request);
      case 24:
        return HttpJsonSpeechStub.k1((ListPhraseSetsRequest) request);
      case 25:
        return HttpJsonSpeechStub.m0((DeleteRecognizerRequest) request);
      case 26:
        return HttpJsonSpeechStub.T0((GetPhraseSetRequest) request);
      case 27:
        return HttpJsonSpeechStub.I0((GetPhraseSetRequest) request);
      case 28:
        return HttpJsonSpeechStub.c1((GetPhraseSetRequest) request);
      default:
        return HttpJsonSpeechStub.b1((UpdatePhraseSetRequest) request);
    }
  }
}
