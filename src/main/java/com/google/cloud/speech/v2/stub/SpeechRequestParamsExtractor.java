/*
 * Maps a fixed integer index to the routing-parameter extractor of one Speech or location method
 * and returns the map that extractor builds for a request. Each call looks up the method's
 * handlers by name among HttpJsonSpeechStub's method descriptors through StubMethodFields.of. It
 * casts the untyped request to that method's request type and calls routingParams. The index is
 * set once at construction and is the only state, so an instance reaches the same method's
 * extractor for every request it is given.
 */
package com.google.cloud.speech.v2.stub;

import com.google.cloud.StubMethodFields;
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
public final class SpeechRequestParamsExtractor implements RequestParamsExtractor {
  /**
   * No range check is made, so any value outside 0 to 28 is routed by the default branch.
   */
  public final int index;

  /**
   * The same int is the case label used below; passing the number here is the whole configuration.
   */
  public SpeechRequestParamsExtractor(int caseIndex) {
    this.index = caseIndex;
  }

  /**
   * Returns a raw Map, whatever routingParams builds for the chosen method. A request whose type
   * does not match the method for the index fails its cast with ClassCastException.
   */
  @Override
  public final Map extract(Object request) {
    switch (index) {
      // Cases 0 to 7 stand for GrpcSpeechStub's extractors and the rest for HttpJsonSpeechStub's;
      // both send the same routing parameters, read here from the REST method. Renumbering a case
      // changes which handler existing callers reach, so the indices must stay in step with the
      // code that constructs these instances.
      case 0:
        // Cases 0 to 4 name the same methods as 19 to 23, so 0 and 19, for example, reach the same
        // handler for a ListCustomClassesRequest.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListCustomClasses").routingParams((ListCustomClassesRequest) request);
      case 1:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetCustomClass").routingParams((GetCustomClassRequest) request);
      case 2:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdateCustomClass").routingParams((UpdateCustomClassRequest) request);
      case 3:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "DeleteCustomClass").routingParams((DeleteCustomClassRequest) request);
      case 4:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UndeleteCustomClass").routingParams((UndeleteCustomClassRequest) request);
      case 5:
        // In the same way, 5, 6 and 7 reach the same handlers as 24, 25 and 26.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "CreatePhraseSet").routingParams((CreatePhraseSetRequest) request);
      case 6:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListPhraseSets").routingParams((ListPhraseSetsRequest) request);
      case 7:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetPhraseSet").routingParams((GetPhraseSetRequest) request);
      case 8:
        // The only case outside the speech.v2 request types: it takes a GetLocationRequest from
        // com.google.cloud.location, yet still looks up the method in HttpJsonSpeechStub's
        // descriptors.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetLocation").routingParams((GetLocationRequest) request);
      case 9:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetRecognizer").routingParams((GetRecognizerRequest) request);
      case 10:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdateRecognizer").routingParams((UpdateRecognizerRequest) request);
      case 11:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "DeleteRecognizer").routingParams((DeleteRecognizerRequest) request);
      case 12:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UndeleteRecognizer").routingParams((UndeleteRecognizerRequest) request);
      case 13:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "Recognize").routingParams((RecognizeRequest) request);
      case 14:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "BatchRecognize").routingParams((BatchRecognizeRequest) request);
      case 15:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetConfig").routingParams((GetConfigRequest) request);
      case 16:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdateConfig").routingParams((UpdateConfigRequest) request);
      case 17:
        // From 8 on, each method appears once, so the index alone identifies the method;
        // CreateRecognizer, for example, has only index 17.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "CreateRecognizer").routingParams((CreateRecognizerRequest) request);
      case 18:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "CreateCustomClass").routingParams((CreateCustomClassRequest) request);
      case 19:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListCustomClasses").routingParams((ListCustomClassesRequest) request);
      case 20:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetCustomClass").routingParams((GetCustomClassRequest) request);
      case 21:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdateCustomClass").routingParams((UpdateCustomClassRequest) request);
      case 22:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "DeleteCustomClass").routingParams((DeleteCustomClassRequest) request);
      case 23:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UndeleteCustomClass").routingParams((UndeleteCustomClassRequest) request);
      case 24:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "CreatePhraseSet").routingParams((CreatePhraseSetRequest) request);
      case 25:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListPhraseSets").routingParams((ListPhraseSetsRequest) request);
      case 26:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetPhraseSet").routingParams((GetPhraseSetRequest) request);
      case 27:
        // UpdatePhraseSet has its routing extractor only at 27; in CustomClassFieldsDispatcher it
        // appears only as the extract default.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdatePhraseSet").routingParams((UpdatePhraseSetRequest) request);
      case 28:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListRecognizers").routingParams((ListRecognizersRequest) request);
      default:
        // Catches every index not listed, both negative ones and anything from 29 up, so
        // DeletePhraseSet has no numbered case; a mismatched request here fails its
        // DeletePhraseSetRequest cast.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "DeletePhraseSet").routingParams((DeletePhraseSetRequest) request);
    }
  }
}
