package unnamed

interface FlowProvider {
    fun flow(): jl0<String>
}
