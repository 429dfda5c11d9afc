/*
 * Maps a fixed integer index to one REST-stub handler of a Speech method for recognizers,
 * recognition, config or custom classes: extract reaches a path, query or body extractor, and
 * create reaches an operation snapshot builder. Each call finds the method's handlers by name
 * among HttpJsonSpeechStub's method descriptors through StubMethodFields.of, casts the untyped
 * request and returns the handler's result. It works alongside CustomClassFieldsDispatcher, and
 * one method's handlers can be split across both. UpdateRecognizer's path and query extractors
 * live here, while its body extractor and snapshot live there.
 */
package com.google.cloud.speech.v2.stub;

import com.google.cloud.StubMethodFields;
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
public final class RecognizerFieldsDispatcher
    implements FieldsExtractor, OperationSnapshotFactory {
  /**
   * The only state; set once, it decides the branch in both switches.
   */
  public final int index;

  public RecognizerFieldsDispatcher(int caseIndex) {
    this.index = caseIndex;
  }

  /**
   * There are four snapshot routes: indices 4, 12 and 24, and the CreateRecognizer default for
   * every other index. A mismatched request type, or a response that is not an Operation, fails
   * its cast with ClassCastException.
   */
  @Override
  public OperationSnapshot create(Object request, Object httpResponse) {
    switch (index) {
      case 4:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UndeleteRecognizer").snapshot((UndeleteRecognizerRequest) request, (Operation) httpResponse);
      case 12:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "BatchRecognize").snapshot((BatchRecognizeRequest) request, (Operation) httpResponse);
      case 24:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "CreateCustomClass").snapshot((CreateCustomClassRequest) request, (Operation) httpResponse);
      default:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "CreateRecognizer").snapshot((CreateRecognizerRequest) request, (Operation) httpResponse);
    }
  }

  /**
   * Indices 4, 12, 24 and 26, and any index outside 0 to 28, have no case and reach the
   * GetCustomClass path extractor at the end.
   */
  @Override
  public Object extract(Object request) {
    // Several indices share a request type and differ only in the handler they call. For example,
    // 8, 9 and 10 all take a BatchRecognizeRequest, so the index, not the request type, picks what
    // is extracted: a method's indices, in rising order, are its path, query and body extractors.
    switch (index) {
      case 0:
        // CreateRecognizer's extractors are interleaved with UndeleteRecognizer's:
        // CreateRecognizer uses path 0, query 2 and body 14, while UndeleteRecognizer takes 1 and
        // 3 and has its snapshot at 4.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "CreateRecognizer").pathParams((CreateRecognizerRequest) request);
      case 1:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UndeleteRecognizer").pathParams((UndeleteRecognizerRequest) request);
      case 2:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "CreateRecognizer").queryParams((CreateRecognizerRequest) request);
      case 3:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UndeleteRecognizer").queryParams((UndeleteRecognizerRequest) request);
      case 5:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "Recognize").pathParams((RecognizeRequest) request);
      case 6:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "Recognize").queryParams((RecognizeRequest) request);
      case 7:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "Recognize").body((RecognizeRequest) request);
      case 8:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "BatchRecognize").pathParams((BatchRecognizeRequest) request);
      case 9:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "BatchRecognize").queryParams((BatchRecognizeRequest) request);
      case 10:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "BatchRecognize").body((BatchRecognizeRequest) request);
      case 11:
        // UpdateRecognizer's path extractor; its query extractor is case 22 here, and its body
        // extractor is case 3 of CustomClassFieldsDispatcher.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdateRecognizer").pathParams((UpdateRecognizerRequest) request);
      case 13:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetConfig").pathParams((GetConfigRequest) request);
      case 14:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "CreateRecognizer").body((CreateRecognizerRequest) request);
      case 15:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetConfig").queryParams((GetConfigRequest) request);
      case 16:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetConfig").body((GetConfigRequest) request);
      case 17:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdateConfig").pathParams((UpdateConfigRequest) request);
      case 18:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdateConfig").queryParams((UpdateConfigRequest) request);
      case 19:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdateConfig").body((UpdateConfigRequest) request);
      case 20:
        // CreateCustomClass uses 20, 21 and 23 here, with its snapshot at 24 in create; case 22,
        // in between, belongs to UpdateRecognizer.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "CreateCustomClass").pathParams((CreateCustomClassRequest) request);
      case 21:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "CreateCustomClass").queryParams((CreateCustomClassRequest) request);
      case 22:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "UpdateRecognizer").queryParams((UpdateRecognizerRequest) request);
      case 23:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "CreateCustomClass").body((CreateCustomClassRequest) request);
      case 25:
        // ListCustomClasses skips 26, so index 26 reaches the default branch below.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListCustomClasses").pathParams((ListCustomClassesRequest) request);
      case 27:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListCustomClasses").queryParams((ListCustomClassesRequest) request);
      case 28:
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "ListCustomClasses").body((ListCustomClassesRequest) request);
      default:
        // GetCustomClass's path extractor; its query and body extractors are cases 0 and 1 of
        // CustomClassFieldsDispatcher.
        return StubMethodFields.of(HttpJsonSpeechStub.getMethodDescriptors(), "GetCustomClass").pathParams((GetCustomClassRequest) request);
    }
  }
}
