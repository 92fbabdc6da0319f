package unnamed;

public final class DispatchTask implements Runnable {

    public final DispatchTarget target;
    public final DispatchEvent payload;

    public DispatchTask(DispatchTarget target, DispatchEvent payload) {
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        this.target.accept(this.payload.value);
    }
}
