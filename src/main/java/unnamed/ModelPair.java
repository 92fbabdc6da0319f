package unnamed;

public class ModelPair {
    public final ModelSpec first;
    public final ModelState second;
    public ModelPair(ModelSpec first, ModelState second) {
        this.first = first;
        this.second = second;
    }
}
