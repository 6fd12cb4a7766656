// Stand-in for the androidx data binding runtime (androidx.databinding:databinding-runtime, not served here):
// the mapper the data binding compiler generates for the app module; it merges the app's mapper
// (com.motorola.camera.DataBinderMapperImpl) and its dependencies.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.motorola.camera.DataBinderMapperImpl());
    }
}
