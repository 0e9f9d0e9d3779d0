package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name: it hands every lookup to the app's own mapper
 * (jp.evralin.dandoliworks.DataBinderMapperImpl) and the mappers that one depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new jp.evralin.dandoliworks.DataBinderMapperImpl());
  }
}
