/*
 * Maps a fixed integer index to one REST-stub handler of a Speech method: extract reaches a path,
 * query or body extractor, and create reaches an operation snapshot builder. Each call looks up
 * the method's handlers by name among HttpJsonSpeechStub's method descriptors through
 * StubMethodFields.of. It then casts the untyped request (and, for create, the response as an
 * Operation) to that method's types and returns what the handler yields. The index is the only
 * state and is set once, so in a given role one instance keeps reaching the same handler.
 */
package com.google.cloud.speech.v2.stub;

import com.google.cloud.StubMethodFields;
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
public final class CustomClassFieldsDispatcher
    implements FieldsExtractor, OperationSnapshotFactory {
  /**
   * Decides the branch in both create and extract, and nothing here checks it against a range.
   */
  public final int index;

  /**
   * Any int is accepted; an index with no matching case falls to that switch's default branch
   * rather than failing.
   */
  public CustomClassFieldsDispatcher(int caseIndex) {
    this.index = caseIndex;
  }

  /**
   * Only indices 6, 11, 14 and 16 have their own branch; every other index, including ones with
   * extract cases such as 0 or 7, builds a CreatePhraseSet snapshot. A request of another type
   * fails its cast with ClassCastException, as does a response that is not an Operation.
   */
  @Override
  public OperationSnapshot create(Object request, Object httpResponse) {
    switch (index) {
      case 6:
        // UpdateCustomClass's path, query and body extractors sit at 2, 4 and 5 in extract; its
        // snapshot sits here at 6.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdateCustomClass").snapshot((UpdateCustomClassRequest) request, (Operation) httpResponse);
      case 11:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "DeleteCustomClass").snapshot((DeleteCustomClassRequest) request, (Operation) httpResponse);
      case 14:
        // UpdateRecognizer's snapshot is here; its body extractor is case 3 of extract, and its
        // path and query extractors are cases 11 and 22 of RecognizerFieldsDispatcher.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdateRecognizer").snapshot((UpdateRecognizerRequest) request, (Operation) httpResponse);
      case 16:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UndeleteCustomClass").snapshot((UndeleteCustomClassRequest) request, (Operation) httpResponse);
      default:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "CreatePhraseSet").snapshot((CreatePhraseSetRequest) request, (Operation) httpResponse);
    }
  }

  /**
   * Returns, as an untyped Object, whatever the chosen handler's pathParams, queryParams or body
   * gives for the cast request. An index without a case, such as 6, 11, 14, 16, 21, 29 or a
   * negative one, reaches the UpdatePhraseSet path extractor.
   */
  @Override
  public Object extract(Object request) {
    // Runs of neighbouring indices share one request type but reach different handlers. For
    // example, 7, 9 and 10 all take a DeleteCustomClassRequest, so swapping two such indices
    // changes the result with no cast failure to reveal it. A method's indices, in rising order
    // across b_2, c and d, are its path, query and body extractors.
    switch (index) {
      case 0:
        // GetCustomClass has only its query and body extractors here; its path extractor is the
        // default branch of RecognizerFieldsDispatcher.extract.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetCustomClass").queryParams((GetCustomClassRequest) request);
      case 1:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetCustomClass").body((GetCustomClassRequest) request);
      case 2:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdateCustomClass").pathParams((UpdateCustomClassRequest) request);
      case 3:
        // Case 3 sits inside the UpdateCustomClass run 2, 4, 5 but casts to
        // UpdateRecognizerRequest, so an UpdateCustomClassRequest sent with index 3 throws
        // ClassCastException.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdateRecognizer").body((UpdateRecognizerRequest) request);
      case 4:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdateCustomClass").queryParams((UpdateCustomClassRequest) request);
      case 5:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdateCustomClass").body((UpdateCustomClassRequest) request);
      case 7:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "DeleteCustomClass").pathParams((DeleteCustomClassRequest) request);
      case 8:
        // ListRecognizers' extractors are far apart: path at 8 and query at 20, with no body case
        // in this switch.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListRecognizers").pathParams((ListRecognizersRequest) request);
      case 9:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "DeleteCustomClass").queryParams((DeleteCustomClassRequest) request);
      case 10:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "DeleteCustomClass").body((DeleteCustomClassRequest) request);
      case 12:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UndeleteCustomClass").pathParams((UndeleteCustomClassRequest) request);
      case 13:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UndeleteCustomClass").queryParams((UndeleteCustomClassRequest) request);
      case 15:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UndeleteCustomClass").body((UndeleteCustomClassRequest) request);
      case 17:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "CreatePhraseSet").pathParams((CreatePhraseSetRequest) request);
      case 18:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "CreatePhraseSet").queryParams((CreatePhraseSetRequest) request);
      case 19:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "CreatePhraseSet").body((CreatePhraseSetRequest) request);
      case 20:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListRecognizers").queryParams((ListRecognizersRequest) request);
      case 22:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListPhraseSets").pathParams((ListPhraseSetsRequest) request);
      case 23:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListPhraseSets").queryParams((ListPhraseSetsRequest) request);
      case 24:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListPhraseSets").body((ListPhraseSetsRequest) request);
      case 25:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "DeleteRecognizer").pathParams((DeleteRecognizerRequest) request);
      case 26:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetPhraseSet").pathParams((GetPhraseSetRequest) request);
      case 27:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetPhraseSet").queryParams((GetPhraseSetRequest) request);
      case 28:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetPhraseSet").body((GetPhraseSetRequest) request);
      default:
        // Reached by any index not listed above; UpdatePhraseSet has no other case in this switch.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdatePhraseSet").pathParams((UpdatePhraseSetRequest) request);
    }
  }
}
