/*
 * Coroutine body that reports a failed function call to a three-argument callback. It passes the
 * function name, the request and the error, in that order. All three values are captured at
 * construction and shared by every copy that create makes. Nothing here reads or changes the
 * request, and the body never suspends.
 */
package app.aichat;

import app.garvarex.data.model.FunctionCallRequest;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineScope;

public final class ReportFunctionCallErrorLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Function3 is untyped here, so nothing checks at compile time that its parameters match name,
     * request and error.
     */
    public final Function3 callback;

    public final String functionName;

    public final FunctionCallRequest request;

    public final Throwable error;

    public ReportFunctionCallErrorLambda(
            Function3 callback,
            String functionName,
            FunctionCallRequest request,
            Throwable error,
            Continuation completion
    ) {
        super(2, completion);
        this.callback = callback;
        this.functionName = functionName;
        this.request = request;
        this.error = error;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {

        return new ReportFunctionCallErrorLambda(this.callback, this.functionName, this.request, this.error, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs a fresh copy bound to completion; scope must be a CoroutineScope or the cast throws.
        ReportFunctionCallErrorLambda lambda = (ReportFunctionCallErrorLambda) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {

        // A failed resume result is rethrown, and the function-call error is not reported in that
        // case.
        ResultKt.throwOnFailure(result);

        // The order is (functionName, request, error). A callback expecting another order receives
        // mismatched values, and a cast inside it would throw ClassCastException.
        this.callback.invoke(this.functionName, this.request, this.error);
        return Unit.INSTANCE;
    }

}
