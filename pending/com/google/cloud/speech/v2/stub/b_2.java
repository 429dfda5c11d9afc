package com.google.cloud.speech.v2.stub;

import com.google.api.gax.httpjson.FieldsExtractor;
import com.google.api.gax.httpjson.OperationSnapshotFactory;
import com.google.api.gax.longrunning.OperationSnapshot;
import com.google.cloud.speech.v2.BatchRecognizeRequest;
import com.google.cloud.speech.v2.CreateCustomClassRequest;
import com.google.cloud.speech.v2.CreateRecognizerRequest;
import com.google.cloud.speech.v2.GetConfigRequest;
import com.google.cloud.speech.v2.GetCustomClassRequest;
import com.google.cloud.speech.v2.ListCustomClassesRequest;
import com.google.cloud.speech.v2.RecognizeRequest;
import com.google.cloud.speech.v2.UndeleteRecognizerRequest;
import com.google.cloud.speech.v2.UpdateConfigRequest;
import com.google.cloud.speech.v2.UpdateRecognizerRequest;
import com.google.longrunning.Operation;

/** Routes field extraction and operation snapshots to the stub handler chosen by the index given at construction. */
public final class b_2
    implements FieldsExtractor, OperationSnapshotFactory {
  /**
   * One index serves both interfaces. It is set once in the constructor and never changed.
   */
  public final int a;

  public b_2(int caseIndex) {
    this.a = caseIndex;
  }

  /**
   * Only indices 4, 12 and 24 have their own branch. Every other index builds the snapshot from a
   * CreateRecognizerRequest. Both arguments are cast, so a response that is not an Operation
   * throws ClassCastException.
   */
  @Override
  public OperationSnapshot create(Object request, Object httpResponse) {
    switch (a) {
      case 4:
        return HttpJsonSpeechStub.j1((UndeleteRecognizerRequest) request, (Operation) httpResponse);
      case 12:
        return HttpJsonSpeechStub.C1((BatchRecognizeRequest) request, (Operation) httpResponse);
      case 24:
        return HttpJsonSpeechStub.k2((CreateCustomClassRequest) request, (Operation) httpResponse);
      default:
        return HttpJsonSpeechStub.h1((CreateRecognizerRequest) request, (Operation) httpResponse);
    }
  }

  /**
   * Indices 4, 12, 24 and 26 have no case here. Calling extract on an instance built with one of
   * them reaches the default branch, as does any index outside 0 to 28.
   */
  @Override
  public Object extract(Object request) {
    // Several indices share a request type and differ only in the handler they call. For example,
    // 8, 9 and 10 all take a BatchRecognizeRequest, so the index, not the request type, picks what
    // is extracted.
    switch (a) {
      case 0:
        return HttpJsonSpeechStub.O1((CreateRecognizerRequest) request);
      case 1:
        return HttpJsonSpeechStub.F0((UndeleteRecognizerRequest) request);
      case 2:
        return HttpJsonSpeechStub.C0((CreateRecognizerRequest) request);
      case 3:
        return HttpJsonSpeechStub.G0((UndeleteRecognizerRequest) request);
      case 5:
        return HttpJsonSpeechStub.l2((RecognizeRequest) request);
      case 6:
        return HttpJsonSpeechStub.a2((RecognizeRequest) request);
      case 7:
        return HttpJsonSpeechStub.a1((RecognizeRequest) request);
      case 8:
        return HttpJsonSpeechStub.b2((BatchRecognizeRequest) request);
      case 9:
        return HttpJsonSpeechStub.Y1((BatchRecognizeRequest) request);
      case 10:
        return HttpJsonSpeechStub.L1((BatchRecognizeRequest) request);
      case 11:
        return HttpJsonSpeechStub.J0((UpdateRecognizerRequest) request);
      case 13:
        return HttpJsonSpeechStub.A1((GetConfigRequest) request);
      case 14:
        return HttpJsonSpeechStub.u1((CreateRecognizerRequest) request);
      case 15:
        return HttpJsonSpeechStub.z1((GetConfigRequest) request);
      case 16:
        return HttpJsonSpeechStub.E1((GetConfigRequest) request);
      case 17:
        return HttpJsonSpeechStub.f2((UpdateConfigRequest) request);
      case 18:
        return HttpJsonSpeechStub.f1((UpdateConfigRequest) request);
      case 19:
        return HttpJsonSpeechStub.V1((UpdateConfigRequest) request);
      case 20:
        return HttpJsonSpeechStub.g1((CreateCustomClassRequest) request);
      case 21:
        return HttpJsonSpeechStub.M0((CreateCustomClassRequest) request);
      case 22:
        return HttpJsonSpeechStub.d1((UpdateRecognizerRequest) request);
      case 23:
        return HttpJsonSpeechStub.Z0((CreateCustomClassRequest) request);
      case 25:
        return HttpJsonSpeechStub.g((ListCustomClassesRequest) request);
      case 27:
        return HttpJsonSpeechStub.I1((ListCustomClassesRequest) request);
      case 28:
        return HttpJsonSpeechStub.x1((ListCustomClassesRequest) request);
      default:
        return HttpJsonSpeechStub.P1((GetCustomClassRequest) request);
    }
  }
}
