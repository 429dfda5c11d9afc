package com.google.cloud.vertexai.api.stub;

import observable.ListObservable;

import android.content.Context;

import com.google.android.datatransport.Transformer;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.api.gax.httpjson.FieldsExtractor;
import com.google.cloud.vertexai.api.DirectPredictRequest;
import com.google.cloud.vertexai.api.DirectRawPredictRequest;
import com.google.cloud.vertexai.api.ExplainRequest;
import com.google.cloud.vertexai.api.RawPredictRequest;
import com.google.cloud.vertexai.api.StreamRawPredictRequest;
import com.google.cloud.vertexai.api.StreamingPredictRequest;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.appcheck.internal.AppCheckTokenResponse;
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.internal.PlayIntegrityAppCheckProvider;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.inappmessaging.internal.DisplayCallbacksImpl;
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.internal.firebase.inappmessaging.v1.sdkserving.CampaignImpression;
import com.google.internal.firebase.inappmessaging.v1.sdkserving.CampaignImpressionList;

import functions.Action;
import functions.Consumer;
import functions.Function;
import helpers.NullChecks;

import java.util.List;

/**
 * One class implements eight unrelated callback interfaces, and the selector picks the body inside
 * whichever method is called. The listed selectors per method are:
 */
public final class MultiCallbackDispatcher implements FieldsExtractor, LibraryVersionComponent.VersionExtractor, Continuation, SuccessContinuation, Transformer, Function, Consumer, Action {
    // Chooses which callback body this instance runs.
    public final int selector;

    @Override // com.google.api.gax.httpjson.FieldsExtractor
    public Object extract_2(Object o) {
        // The checks run in order. Selector 11 and any value outside 0 to 10 reach the final
        // ExplainRequest branch.
        int i = this.selector;
        if (i == 0) {
            return HttpJsonPredictionServiceStub.K0((RawPredictRequest) o);
        }
        if (i == 1) {
            return HttpJsonPredictionServiceStub.J0((StreamRawPredictRequest) o);
        }
        if (i == 2) {
            return HttpJsonPredictionServiceStub.H0((StreamRawPredictRequest) o);
        }
        if (i == 3) {
            return HttpJsonPredictionServiceStub.W0((DirectRawPredictRequest) o);
        }
        if (i == 4) {
            return HttpJsonPredictionServiceStub.V0((StreamRawPredictRequest) o);
        }
        if (i == 5) {
            return HttpJsonPredictionServiceStub.k1((DirectPredictRequest) o);
        }
        if (i == 6) {
            return HttpJsonPredictionServiceStub.N0((DirectRawPredictRequest) o);
        }
        if (i == 7) {
            return HttpJsonPredictionServiceStub.F0((DirectRawPredictRequest) o);
        }
        if (i == 8) {
            return HttpJsonPredictionServiceStub.l1((StreamingPredictRequest) o);
        }
        if (i == 9) {
            return HttpJsonPredictionServiceStub.T0((StreamingPredictRequest) o);
        }
        if (i == 10) {
            return HttpJsonPredictionServiceStub.d1((StreamingPredictRequest) o);
        }
        return HttpJsonPredictionServiceStub.S0((ExplainRequest) o);
    }

    public MultiCallbackDispatcher(int i) {
        this.selector = i;
    }

    /**
     * Ignores the selector, so every instance runs the same body when used as a
     * SuccessContinuation.
     */
    @Override // com.google.android.gms.tasks.SuccessContinuation
    public Task then(Object obj) {
        return PlayIntegrityAppCheckProvider.b((AppCheckTokenResponse) obj);
    }

    /**
     * The argument is cast to Context. Any value other than 12, 13 and 14 runs the same fallback
     * body.
     */
    @Override // com.google.firebase.platforminfo.LibraryVersionComponent.VersionExtractor
    public String extract(Object obj) {
        Context context = (Context) obj;
        switch (this.selector) {
            case 12:
                return FirebaseCommonRegistrar.c(context);
            case 13:
                return FirebaseCommonRegistrar.b(context);
            case 14:
                return FirebaseCommonRegistrar.d(context);
            default:
                return FirebaseCommonRegistrar.a(context);
        }
    }

    /**
     * Only 16 is singled out here; every other selector takes the second branch.
     */
    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        switch (this.selector) {
            case 16:
                return DefaultFirebaseAppCheck.b(task);
            default:
                return DefaultFirebaseAppCheck.f(task);
        }
    }

    /**
     * The expected argument type depends on the branch: a Boolean for 27, and a Throwable for 20,
     * 22 and the default.
     */
    @Override // functions.Consumer
    public void accept(Object obj) {
        switch (this.selector) {
            case 20:
                DisplayCallbacksImpl.b((Throwable) obj);
                return;
            case 22:
                DisplayCallbacksImpl.c((Throwable) obj);
                return;
            case 27:
                InAppMessageStreamManager.i((Boolean) obj);
                return;
            default:
                InAppMessageStreamManager.l((Throwable) obj);
                return;
        }
    }

    @Override // functions.Function
    public Object apply(Object obj) {
        switch (this.selector) {
            case 19:
                return DataTransportCrashlyticsReportSender.a((CrashlyticsReport) obj);
            case 24:
                return ((CampaignImpressionList) obj).getAlreadySeenCampaignsList();
            case 25:
                final List list = (List) obj;
                NullChecks.requireNonNull(list, "source is null");
                return new ListObservable(list, 1);
            // Handles 26 and every unlisted value, reading the campaign id from a
            // CampaignImpression.
            default:
                return ((CampaignImpression) obj).getCampaignId();
        }
    }

    /**
     * Only 21 selects the first body; any other value runs the second.
     */
    @Override // functions.Action
    public void run() {
        switch (this.selector) {
            case 21:
                DisplayCallbacksImpl.a();
                return;
            default:
                DisplayCallbacksImpl.k();
                return;
        }
    }
}
