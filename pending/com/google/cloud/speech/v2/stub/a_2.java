package com.google.cloud.speech.v2.stub;

import com.google.api.gax.rpc.RequestParamsExtractor;
import com.google.cloud.location.GetLocationRequest;
import com.google.cloud.speech.v2.BatchRecognizeRequest;
import com.google.cloud.speech.v2.CreateCustomClassRequest;
import com.google.cloud.speech.v2.CreatePhraseSetRequest;
import com.google.cloud.speech.v2.CreateRecognizerRequest;
import com.google.cloud.speech.v2.DeleteCustomClassRequest;
import com.google.cloud.speech.v2.DeletePhraseSetRequest;
import com.google.cloud.speech.v2.DeleteRecognizerRequest;
import com.google.cloud.speech.v2.GetConfigRequest;
import com.google.cloud.speech.v2.GetCustomClassRequest;
import com.google.cloud.speech.v2.GetPhraseSetRequest;
import com.google.cloud.speech.v2.GetRecognizerRequest;
import com.google.cloud.speech.v2.ListCustomClassesRequest;
import com.google.cloud.speech.v2.ListPhraseSetsRequest;
import com.google.cloud.speech.v2.ListRecognizersRequest;
import com.google.cloud.speech.v2.RecognizeRequest;
import com.google.cloud.speech.v2.UndeleteCustomClassRequest;
import com.google.cloud.speech.v2.UndeleteRecognizerRequest;
import com.google.cloud.speech.v2.UpdateConfigRequest;
import com.google.cloud.speech.v2.UpdateCustomClassRequest;
import com.google.cloud.speech.v2.UpdatePhraseSetRequest;
import com.google.cloud.speech.v2.UpdateRecognizerRequest;

import java.util.Map;

/** Routes request-params extraction to the stub handler chosen by the index given at construction. */
public final class a_2 implements RequestParamsExtractor {
  /**
   * Selects the handler. It is set once in the constructor and never changed, so one instance
   * always routes to the same handler.
   */
  public final int a;

  public a_2(int caseIndex) {
    this.a = caseIndex;
  }

  /**
   * Casts the request to the type the selected handler expects. A request of any other type throws
   * ClassCastException before a handler runs.
   */
  @Override
  public final Map extract(Object request) {
    // Only indices 0 to 28 are listed. Every other value, negative or larger, falls through to the
    // default branch.
    switch (a) {
      // Cases 0 to 7 call GrpcSpeechStub and the rest call HttpJsonSpeechStub. Renumbering a case
      // changes which handler existing callers reach, so the indices must stay in step with the
      // code that constructs these instances.
      case 0:
        return GrpcSpeechStub.f((ListCustomClassesRequest) request);
      case 1:
        return GrpcSpeechStub.K0((GetCustomClassRequest) request);
      case 2:
        return GrpcSpeechStub.m0((UpdateCustomClassRequest) request);
      case 3:
        return GrpcSpeechStub.r((DeleteCustomClassRequest) request);
      case 4:
        return GrpcSpeechStub.C0((UndeleteCustomClassRequest) request);
      case 5:
        return GrpcSpeechStub.c((CreatePhraseSetRequest) request);
      case 6:
        return GrpcSpeechStub.h0((ListPhraseSetsRequest) request);
      case 7:
        return GrpcSpeechStub.J0((GetPhraseSetRequest) request);
      case 8:
        return HttpJsonSpeechStub.H1((GetLocationRequest) request);
      case 9:
        return HttpJsonSpeechStub.D0((GetRecognizerRequest) request);
      case 10:
        return HttpJsonSpeechStub.V0((UpdateRecognizerRequest) request);
      case 11:
        return HttpJsonSpeechStub.H0((DeleteRecognizerRequest) request);
      case 12:
        return HttpJsonSpeechStub.K1((UndeleteRecognizerRequest) request);
      case 13:
        return HttpJsonSpeechStub.U0((RecognizeRequest) request);
      case 14:
        return HttpJsonSpeechStub.T1((BatchRecognizeRequest) request);
      case 15:
        return HttpJsonSpeechStub.i1((GetConfigRequest) request);
      case 16:
        return HttpJsonSpeechStub.K0((UpdateConfigRequest) request);
      case 17:
        return HttpJsonSpeechStub.m2((CreateRecognizerRequest) request);
      case 18:
        return HttpJsonSpeechStub.P((CreateCustomClassRequest) request);
      case 19:
        return HttpJsonSpeechStub.X1((ListCustomClassesRequest) request);
      case 20:
        return HttpJsonSpeechStub.l1((GetCustomClassRequest) request);
      case 21:
        return HttpJsonSpeechStub.Q0((UpdateCustomClassRequest) request);
      case 22:
        return HttpJsonSpeechStub.p2((DeleteCustomClassRequest) request);
      case 23:
        return HttpJsonSpeechStub.Z1((UndeleteCustomClassRequest) request);
      case 24:
        return HttpJsonSpeechStub.r2((CreatePhraseSetRequest) request);
      case 25:
        return HttpJsonSpeechStub.e1((ListPhraseSetsRequest) request);
      case 26:
        return HttpJsonSpeechStub.w1((GetPhraseSetRequest) request);
      case 27:
        return HttpJsonSpeechStub.h2((UpdatePhraseSetRequest) request);
      case 28:
        return HttpJsonSpeechStub.g2((ListRecognizersRequest) request);
      // Reached by index 29 and by any unlisted index. The request is then cast to
      // DeletePhraseSetRequest, and the cast alone decides whether the call succeeds.
      default:
        return HttpJsonSpeechStub.E0((DeletePhraseSetRequest) request);
    }
  }
}
