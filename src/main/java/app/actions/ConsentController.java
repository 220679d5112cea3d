/*
 * Turns a boolean consent answer into a background consent task. When that task reports
 * completion, it detaches itself and ends the flow through the Finishable. The use case is created
 * at most once per controller, so answers after the first are ignored.
 */
package app.actions;

import app.consent.ConsentTask;
import app.consent.ConsentUseCase;
import app.consent.DataManager;
import app.consent.TaskExecutor;
import app.consent.UseCaseExecutor;

public final class ConsentController implements BoolCallback, ConsentUseCase.Callback {
    public final DataManager dataManager;
    public final Finishable finishable;
    public final TaskExecutor taskExecutor;
    public ConsentUseCase useCase;

    public ConsentController(Finishable finishable, DataManager dataManager, TaskExecutor taskExecutor) {
        this.finishable = finishable;
        this.dataManager = dataManager;
        this.taskExecutor = taskExecutor;
    }

    @Override // app.actions.BoolCallback
    public void onResult(boolean granted) {
        if (this.useCase == null) {
            DataManager data = this.dataManager;
            this.useCase = new ConsentContext(data.context, data.sdkManager, data.settings, granted);
            // The callback is attached before the task is queued, so the task can report back to
            // this controller.
            this.useCase.callback = this;
            ((UseCaseExecutor) this.taskExecutor).executor.execute(new ConsentTask(this.useCase));
        }
    }

    @Override // app.consent.ConsentUseCase.Callback
    public void onComplete() {
        ConsentUseCase consentUseCase = this.useCase;
        if (consentUseCase != null) {
            // Only the back-reference is cleared; the useCase field stays set, so onResult keeps
            // ignoring new answers.
            consentUseCase.callback = null;
        }
        this.finishable.finish();
    }
}
